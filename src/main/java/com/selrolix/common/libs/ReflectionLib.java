package com.selrolix.common.libs;

import com.selrolix.itouchbase.exceptions.ReflectionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Classe di utilit&agrave; per la gestione semplificata dell'reflection di Java.
 * Si compone di opportuni metodi statici per tutte le cosiddette ottimizzazioni.
 * 
 */
public final class ReflectionLib {

	/**
	 * Array vuoto di tipi parametro, necessario per l'individuazione dei costruttori e dei metodi.
	 */
	public static final Class[] EMPTY_PARAMETER_TYPES = new Class[0];

	/**
	 * Array vuoto di valori corrispondenti al numero dei parametri di un costruttore o di un metodo.
	 */
	public static final Object[] EMPTY_PARAMETER_VALUES = new Object[0];


	/**
	 * Costruttore di default (privato).
	 */
	private ReflectionLib() {
	}

	/**
	 * Fornisce il tipo reflect associato alla relativa classe FQN, rispetto al loader dell'applicazione.
	 * Se la classe viene individuata, restituisce il tipo reflect corrispondente. Altrimenti viene ritornato null.
	 * 
	 * @param className classe FQN.
	 * @return classe reflect corrispondente, altrimenti null.
	 * 
	 * @see Validate
	 */
	public static Class<?> getClass(String className) {
		Validate.notBlank(className);
		try {
			// Only ClassNotFoundException maps to null. On success the class is also initialized,
			// and an error raised by its static initializer propagates to the caller.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Fornisce il tipo reflect associato alla relativa classe FQN, rispetto al loader in input.
	 * Se la classe viene individuata, restituisce il tipo reflect corrispondente. Altrimenti viene ritornato null.
	 * 
	 * @param className classe FQN.
	 * @param loader loader di riferimento.
	 * @return classe reflect corrispondente, altrimenti null.
	 * 
	 * @see Validate
	 */
	public static Class<?> getClass(String className, ClassLoader loader) {
		Validate.notBlank(className);
		Validate.notNull(loader);
		try {
			// The true flag requests initialization, matching the single-argument overload.
			return Class.forName(className, true, loader);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Restituisce un'instanza del tipo reflect, utilizzando il costruttore di default.
	 * La chiamata presuppone che esista il costruttore di default e che sia pubblico.
	 * Se il costruttore non esiste viene sollevata una eccezione di tipo ReflectionException.
	 * 
	 * @param <T> tipo di ritorno.
	 * @param clazz classe rectlect.
	 * @return istanza dell'oggetto della classe reflect.
	 * 
	 * @throws ReflectionException.
	 * 
	 * @see Validate
	 */
	public static <T> T newInstance(Class<T> clazz) {
		// The shared zero-length arrays select the public no-argument constructor.
		return newInstance(clazz,EMPTY_PARAMETER_TYPES,EMPTY_PARAMETER_VALUES);
	}

	/**
	 * Restituisce un'instanza del tipo reflect, utilizzando il costruttore corrispondente ai parametri forniti mediante la classe reflect.
	 * La chiamata presuppone che esista il costruttore relativo e che sia pubblico.
	 * Se il costruttore non esiste viene sollevata una eccezione di tipo ReflectionException.
	 * 
	 * @param <T> tipo di ritorno.
	 * @param clazz classe rectlect.
	 * @param parameterTypes array di classi rispetto ai parametri del costruttore
	 * @param parameterValues array di oggetti rispetto ai tipi parametri e in corrispondenza del costruttore.
	 * @return istanza dell'oggetto della classe reflect.
	 * 
	 * @throws ReflectionException.
	 * 
	 * @see Validate
	 */
	public static <T> T newInstance(Class<T> clazz, Class[] parameterTypes, Object[] parameterValues) {
		Validate.notNull(clazz);
		Validate.notNull(parameterTypes);
		Validate.notNull(parameterValues);
		Validate.noNullElements(parameterTypes);
		// Primitive parameters need primitive types, e.g. int.class rather than Integer.class. The
		// matching values are passed boxed and are unboxed by reflection.
		Validate.isTrue(parameterTypes.length==parameterValues.length);

		try {
			// getConstructor returns null for a missing or non-public constructor. Calling
			// newInstance on that null throws NullPointerException, which this catch turns into
			// ReflectionException. Every other failure ends up the same way, including an
			// InvocationTargetException thrown by the constructor body.
			return getConstructor(clazz, parameterTypes).newInstance(parameterValues);
		} catch (Exception e) {
			throw new ReflectionException(e);
		}
	}

	/**
	 * Verifica la presenza del metodo rispetto al nome e ai parametri, progettati per la classe reflect.
	 * Il metodo non deve essere statico per poter avere risposta positiva.
	 * 
	 * @param clazz classe reflect.
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi rispetto ai parametri del metodo.
	 * @return true se esiste il metodo relativo, false altrimenti.
	 * 
	 * @see Validate
	 */
	public static boolean existsMethod(Class<?> clazz, String methodName, Class[] parameterTypes) {
		return getMethod(clazz,methodName,parameterTypes)!=null;
	}

	/**
	 * Restituisce l'oggetto relativo al metodo individuato dal nome e ai parametri, progettati per la classe reflect.
	 * Il metodo non deve essere statico per poter avere risposta, altrimenti viene restituito null.
	 * 
	 * @param clazz classe reflect.
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi rispetto ai parametri del metodo.
	 * @return oggetto Method corrispondente al metodo individuato, altrimenti null.
	 * 
	 * @see Validate
	 */
	public static Method getMethod(Class<?> clazz, String methodName, Class[] parameterTypes) {
		Validate.notNull(clazz);
		Validate.notNull(methodName);
		Validate.notNull(parameterTypes);
		Validate.noNullElements(parameterTypes);

		Method method = getMethodOfClass(clazz, methodName, parameterTypes);
		// A static method with the requested signature is reported as absent here. existsMethod
		// and existsStaticMethod can therefore never both be true for the same signature.
		if(method != null && isStatic(method)) {
			return null;
		}
		return method;
	}

	/**
	 * Restituisce il valore relativo al metodo individuato dal nome, sull'oggetto in input.
	 * Per l'individuazione dell'oggetto, si utilizzano, equivalentemente, i tipi e i parametri costituenti la signature del metodo.
	 * Se il metodo non esiste o l'invocazione fallisce, viene sollevata una eccezione di tipo ReflectionException.
	 * 
	 * @param object oggetto reflect.
	 * @param methodName nome del metodo.
	 * @return oggetto vlorizzato corrispondente al metodo indicato.
	 * 
	 * @throws ReflectionException.
	 * 
	 * @see Validate
	 */
	public static Object invokeMethod(Object object, String methodName) {
		Validate.notNull(object);
		Validate.notNull(methodName);
		// Lookup uses the runtime class of object, so public methods of a subclass are found even
		// when the caller's declared type lacks them.
		return invokeMethod(object.getClass(),object,methodName,EMPTY_PARAMETER_TYPES,EMPTY_PARAMETER_VALUES);
	}

	/**
	 * Restituisce il valore relativo al metodo individuato dal nome e dai parametri, sull'oggetto in input.
	 * Per il funziona come il metodo ridotto invokeMethod.
	 * 
	 * @param object oggetto reflect.
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi rispetto ai parametri del metodo.
	 * @param parameterValues array di oggetti rispetto ai tipi parametro del metodo
	 * @return oggetto vlorizzato corrispondente al metodo indicato.
	 * 
	 * @throws ReflectionException.
	 * 
	 * @see Validate
	 * 
	 * @see #invokeMethod(Object, String)
	 */
	public static Object invokeMethod(Object object, String methodName, Class[] parameterTypes, Object[] parameterValues) {
		Validate.notNull(object);
		Validate.notNull(methodName);
		Validate.notNull(parameterTypes);
		Validate.noNullElements(parameterTypes);
		Validate.isTrue(parameterTypes.length==parameterValues.length);

		return invokeMethod(object.getClass(),object,methodName,parameterTypes,parameterValues);
	}

	/**
	 * Verifica la presenza del metodo statico rispetto al nome e ai parametri, progettati per la classe reflect.
	 * Il metodo deve essere statico per poter avere risposta positiva.
	 * 
	 * @param clazz classe reflect.
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi rispetto ai parametri del metodo.
	 * @return true se esiste il metodo relativo statico, false altrimenti.
	 * 
	 * @see Validate
	 */
	public static boolean existsStaticMethod(Class<?> clazz, String methodName, Class[] parameterTypes) {
		return getStaticMethod(clazz, methodName, parameterTypes)!=null;
	}

	/**
	 * Restituisce l'oggetto relativo al metodo statico individuato dal nome e ai parametri, progettati per la calsse reflect.
	 * Il metodo deve essere statico per poter avere risposta, altrimenti viene restituito null.
	 * 
	 * @param clazz classe reflect.
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi rispetto ai parametri del metodo.
	 * @return oggetto Method corrispondente al metodo individuato, altrimenti null.
	 * 
	 * @see Validate
	 */
	public static Method getStaticMethod(Class<?> clazz, String methodName, Class[] parameterTypes) {
		Validate.notNull(clazz);
		Validate.notNull(methodName);
		Validate.notNull(parameterTypes);
		Validate.noNullElements(parameterTypes);

		Method method = getMethodOfClass(clazz, methodName, parameterTypes);
		if(method == null || !isStatic(method)) {
			return null;
		}
		return method;
	}

	/**
	 * Restituisce il valore relativo al metodo statico individuato dal nome nella classe reflect.
	 * Per l'individuazione dell'oggetto, si utilizzano, equivalentemente, i tipi e i parametri costituenti la signature del metodo.
	 * Se il metodo non e' statico, non esiste o l'invocazione fallisce, viene sollevata una eccezione di tipo ReflectionException.
	 * 
	 * @param clazz classe reflect.
	 * @param methodName nome del metodo.
	 * @return oggetto valorizzato corrispondente al metodo statico indicato.
	 * 
	 * @throws ReflectionException.
	 * 
	 * @see Validate
	 */
	public static Object invokeStaticMethod(Class<?> clazz, String methodName) {
		Validate.notNull(clazz);
		Validate.notNull(methodName);
		// A null target works only for static methods. If the name resolves to an instance method,
		// invoke throws NullPointerException, which is wrapped as ReflectionException.
		return invokeMethod(clazz,null,methodName,EMPTY_PARAMETER_TYPES,EMPTY_PARAMETER_VALUES);
	}

	/**
	 * Restituisce il valore relativo al metodo statico individuato dal nome e dai parametri nella classe reflect.
	 * Per il resto funziona come il metodo ridotto.
	 * 
	 * @param clazz classe reflect.
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi rispetto ai parametri del metodo.
	 * @param parameterValues array di oggetti rispetto ai tipi parametro del metodo
	 * @return oggetto vlorizzato corrispondente al metodo indicato.
	 * 
	 * @throws ReflectionException.
	 * 
	 * @see Validate
	 * 
	 * @see #invokeStaticMethod(Class, String)
	 */
	public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class[] parameterTypes, Object[] parameterValues) {
		Validate.notNull(clazz);
		Validate.notNull(methodName);
		Validate.notNull(parameterTypes);
		Validate.noNullElements(parameterTypes);
		Validate.isTrue(parameterTypes.length==parameterValues.length);

		return invokeMethod(clazz,null,methodName,parameterTypes,parameterValues);
	}


	////////////////// ACCESSO CLASSE ///////////////////////


	/**
	 * Fornisce un costruttore della classe reflect.
	 * Il costruttore e' individuato mediante l'array delle classi parametro.
	 * Se il costruttore non esiste o non e' accessibile viene restituito null.
	 * 
	 * @param <T> tipo di oggetto.
	 * @param clazz classe reflect
	 * @param parameterTypes array di classi corrispondenti ai tipi parametro del costruttore.
	 * @return costruttore corrispondente, altrimenti null.
	 */
	private static <T> Constructor<T> getConstructor(Class<T> clazz, Class[] parameterTypes) {
		try {
			// getConstructor sees only public constructors declared by clazz itself, since
			// constructors are not inherited.
			return clazz.getConstructor(parameterTypes);
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Fornisce un metodo della classe reflect.
	 * Il metodo e' individuato insieme all'array delle classi parametri, entrambi tramite il nome.
	 * Se la security non consente l'accesso viene restituito null.
	 * Se il metodo non esiste viene restituito null.
	 * 
	 * @param clazz classe reflect
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi corrispondenti ai tipi parametro del metodo.
	 * @return metodo corrispondente, altrimenti null.
	 */
	private static Method getMethodOfClass(Class<?> clazz, String methodName, Class[] parameterTypes) {
		try {
			// getMethod searches public methods, including inherited ones and those declared by
			// interfaces; non-public methods are never found.
			return clazz.getMethod(methodName, parameterTypes);
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Restituisce l'oggetto corrispondente all'invocazione del metodo relativo al nome, per la classe.
	 * Per le specifiche inerenti ai tipi e ai parametri del metodo, si rimanda al metodo analogo.
	 * Qualsiasi errore viene sollevato come ReflectionException.
	 * 
	 * @param clazz classe reflect
	 * @param object oggetto di riferimento.
	 * @param methodName nome del metodo.
	 * @param parameterTypes array di classi corrispondenti ai tipi parametro del metodo.
	 * @param parameterValues array di oggetti corispondenti ai parametri del metodo.
	 * @return oggetto valorizzato corrispondente al risultato del metodo.
	 */
	private static Object invokeMethod(Class<?> clazz, Object object, String methodName, Class[] parameterTypes, Object[] parameterValues) {
		try {
			// Unlike getMethodOfClass, a missing method is not mapped to null here:
			// NoSuchMethodException is wrapped instead. An exception thrown by the invoked method
			// arrives as InvocationTargetException, so its cause sits two levels down inside the
			// ReflectionException.
			Method method = clazz.getMethod(methodName, parameterTypes);
			return method.invoke(object, parameterValues);
		} catch (Exception e) {
			throw new ReflectionException(e);
		}
	}

	///////////////////////// ACCESSO COMPONENTI ////////////////////////////


	/**
	 * Restituisce true se il membro e' di tipo statico per l'istanza in input.
	 * 
	 * @param member membro reflect
	 * @return true se e' statico, false altrimenti.
	 */
	private static boolean isStatic(Member member) {
		return Modifier.isStatic(member.getModifiers());
	}
	
}
