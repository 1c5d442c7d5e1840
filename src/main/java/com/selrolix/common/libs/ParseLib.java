package com.selrolix.common.libs;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Utilit&agrave; per la gestione del parsing degli oggetti, e l'operazione inversa, ovvero la formattazione.
 *
 */
public final class ParseLib {

	/**
	 * Costruttore di default (privato).
	 */
	private ParseLib() {
	}

	/**
	 * Parsifica la stringa in input e la restituisce nel tipo in output.
	 * 
	 * NB: L'output del parsing e' di tipo wrapper, BigDecimal, Date o Class,
	 *     mentre se la stringa in input e' vuota o blank, il parsing e' considerato come null in output.
	 * 
	 * @param <T> tipo di oggetto in output.
	 * @param text stringa contenente il testo da parsificare.
	 * @param clazz classe definente il tipo in output.
	 * @return oggetto parsificato.
	 * 
	 * @throws ParseException: il parsing non e' andato a buon fine, poiche' l'oggetto contenuto nella stringa non e' rispondente al tipo richiesto, oppure il tipo di dato non e' plausibile.
	 * 
	 * @see CommonsLib
	 */
	public static <T> T parse(String text, Class<T> clazz) throws ParseException {
		Validate.notNull(clazz);

		// The cast is unchecked; the runtime class of the result comes from the matching branch of
		// parseObject.
		Object result = parseObject(text, clazz);
		if (result != null && !clazz.isInstance(result)) {
			throw new ParseException("Tipo di dato non consentito " + clazz);
		}
		return (T)result;
	}

	/**
	 * Parsifica la stringa in input e la restituisce nel tipo in output.
	 * 
	 * NB: L'output del parsing e' di tipo wrapper, BigDecimal, Date o Class,
	 *     mentre se la stringa in input e' vuota o blank, il parsing e' considerato come null in output.
	 * 
	 * @param text stringa contenente il testo da parsificare.
	 * @param clazz classe definente il tipo in output.
	 * @return oggetto parsificato.
	 * 
	 * @throws ParseException: il parsing non e' andato a buon fine, poiche' l'oggetto contenuto nella stringa non e' rispondente al tipo richiesto, oppure il tipo di dato non e' plausibile.
	 * 
	 * @see CommonsLib
	 */
	private static Object parseObject(String text, Class<?> clazz) throws ParseException {
		Validate.notNull(clazz);

		// BigDecimal and Date are tested through CommonsLib.isDescendant, all other types with
		// equals. An unlisted type falls through to the final ParseException.
		if(clazz.equals(String.class)) {
			// Blank input maps to null in every branch, so a parsed null cannot be told apart from
			// an empty field.
			if (StringLib.isBlank(text)) {
				return null;
			}
			return text;
		}
		if(clazz.equals(Byte.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				// Radix 10 and no trimming: " 5" and "0x1F" throw, and so does an out-of-range
				// value such as "128" for Byte. All of these become ParseException.
				return Byte.valueOf(text,10);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(clazz.equals(Short.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				return Short.valueOf(text,10);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(clazz.equals(Integer.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				return Integer.valueOf(text,10);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(clazz.equals(Long.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				return Long.valueOf(text,10);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(clazz.equals(Float.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				// Unlike the integer branches, Float.valueOf trims whitespace and accepts forms
				// such as "NaN", "Infinity" or "1.5f".
				return Float.valueOf(text);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(clazz.equals(Double.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				return Double.valueOf(text);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(CommonsLib.isDescendant(clazz, BigDecimal.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try { 
				return new BigDecimal(text);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(CommonsLib.isDescendant(clazz,Date.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				return DateLib.parse(text);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(clazz.equals(Boolean.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				// Boolean.valueOf never throws: "TRUE" gives true, while any other non-blank text,
				// such as "yes", gives false.
				return Boolean.valueOf(text);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		if(clazz.equals(Character.class)) {
			// The blank test runs before the length test, so a single space yields null, not ' '.
			if (StringLib.isBlank(text)) {
				return null;
			}
			if(text.length() != 1) {
				throw new ParseException();
			}
			return (text.charAt(0));
		}
		if(clazz.equals(Class.class)) {
			if (StringLib.isBlank(text)) {
				return null;
			}
			try {
				// Class.forName also initializes the class, so its static initializers run here.
				return Class.forName(text);
			} catch (Exception ex) {
				throw new ParseException(ex);
			}
		}
		throw new ParseException("Tipo di dato non consentito " + clazz); 
	}

	/**
	 * Formatta l'oggetto nella relativa stringa.
	 * 
	 * NB: L'input e' di tipo wrapper, String, BigDecimal, Date o Class,
	 *     mentre se l'oggetto in input e' valorizzato a null, viene restituito null.
	 * 
	 * @param obj oggetto da formattare.
	 * @return testo formattato.
	 * 
	 * @throws IllegalArgumentException: il formatting non e' andato a buon fine, poiche' il tipo di dato non e' plausibile.
	 * 
	 * @see CommonsLib
	 */
	public static String format(Object obj) {
		if(obj==null) {
			return null;
		}
		Class<?> type = obj.getClass();
		// Exact class match: a Date subclass such as java.sql.Timestamp falls through to the
		// IllegalArgumentException, while BigDecimal is tested through CommonsLib.isDescendant.
		if(type.equals(String.class)) {
			// An empty String comes back as "", but parsing "" gives null, so this round trip is
			// not symmetric.
			return ((String)obj);
		}
		if(type.equals(Byte.class)) {
			return Byte.toString(((Byte)obj).byteValue());
		}
		if(type.equals(Short.class)) {
			return Short.toString(((Short)obj).shortValue());
		}
		if(type.equals(Integer.class)) {
			return Integer.toString(((Integer)obj).intValue());
		}
		if(type.equals(Long.class)) {
			return Long.toString(((Long)obj).longValue());
		}
		if(type.equals(Float.class)) {
			return Float.toString(((Float)obj).floatValue());
		}
		if(type.equals(Double.class)) {
			return Double.toString(((Double)obj).doubleValue());
		}
		if(CommonsLib.isDescendant(type,BigDecimal.class)) {
			return (((BigDecimal)obj).toString());    
		}
		if(type.equals(Date.class)) {
			return DateLib.format((Date)obj);
		}
		if(type.equals(Boolean.class)) {
			return Boolean.toString(((Boolean)obj).booleanValue());
		}
		if(type.equals(Character.class)) {
			return (Character.toString(((Character)obj).charValue()));
		}
		if(type.equals(Class.class)) {
			return (((Class<?>)obj).getName());
		}
		throw new IllegalArgumentException("Tipo di dato non consentito " + type); 
	}

}
