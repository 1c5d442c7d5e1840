package com.selrolix;

/**
 * Subtype of SelroLixException that adds no fields or behaviour.
 */
final class LocalizerException extends SelroLixException
{

}
