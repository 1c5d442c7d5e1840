/*
 * Declares SensorTag, an empty interface in the package with no members.
 */
package com.selrolix;

interface SensorTag {
}
