package com.selrolix.common.libs;

import android.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Classe di utilit&agrave; per la gestione delle risorse (stringhe, immagini, colori, layout).
 * Si compone di opportuni metodi statici per tutte le cosiddette ottimizzazioni.
 * 
 */
public final class ResourcesLib {

	/**
	 * These strings are passed as the defType of Resources.getIdentifier and must equal the
	 * resource type names used under res/, such as "anim" for res/anim.
	 */
	private static final String RESOURCE_TYPE_ANIMATION = "anim";

	private static final String RESOURCE_TYPE_DRAWABLE = "drawable";
	private static final String RESOURCE_TYPE_MENU = "menu";
	private static final String RESOURCE_TYPE_LAYOUT = "layout";

	private static final String RESOURCE_TYPE_ID = "id";
	private static final String RESOURCE_TYPE_STRING = "string";
	private static final String RESOURCE_TYPE_ARRAY = "array";
	private static final String RESOURCE_TYPE_STYLE = "style";
	private static final String RESOURCE_TYPE_COLOR = "color";

	private static final String RESOURCE_TYPE_RAW = "raw";
	private static final String RESOURCE_TYPE_XML = "xml";

	/**
	 * Costruttore di default (privato).
	 */
	private ResourcesLib() {
	}


	//////////////////////////// IDENTIFICATIVI VISTE //////////////////////////


	/**
	 * Fornisce la vista corrispondente al tipo e al nome specificato nell'activity.
	 * Nel caso non riesca ad individuare la vista, vien restituito null.
	 * 
	 * @param activity Activity corrispondente al layout di riferimento.
	 * @param viewName nome della vista.
	 * @return vista corrispondente, altrimenti null.
	 */
	public static View findViewByName(Activity activity, String viewName) {
		// The name is resolved at runtime in the application's package. getIdentifier returns 0
		// when no resource of that name and type exists, and 0 is never a valid resource ID.
		int viewId = findViewIdByName(activity.getResources(),viewName, activity.getPackageName());
		if (viewId == 0) {
			return null;
		}
		// The ID can exist yet match no view in the current content view, in which case
		// findViewById also returns null.
		return activity.findViewById(viewId);     
	}

	/**
	 * Fornisce l'identificativo numerico della vista corrispondente al tipo e al nome specificato nel context.
	 * Nel caso non riesca ad individuare la vista, vien restituito 0.
	 * 
	 * @param context context.
	 * @param viewName nome della vista.
	 * @return identificativo corrispondente alla vista, altrimenti 0.
	 * 
	 * @see Validate
	 * 
	 * @see #findViewIdByName(Resources, String, String)
	 */
	public static int findViewIdByName(Context context, String viewName) {
		Validate.notNull(context);
		Validate.notNull(viewName);

		return findViewIdByName(context.getResources(),viewName, context.getPackageName());
	}

	/**
	 * Fornisce l'identificativo numerico della vista corrispondente al tipo e al nome specificato nell'activity.
	 * Nel caso non riesca ad individuare la vista, vien restituito 0.
	 * 
	 * @param activity Activity corrispondente al layout di riferimento.
	 * @param viewName nome della vista.
	 * @return identificativo corrispondente alla vista, altrimento 0.
	 * 
	 * @see Validate
	 * 
	 * @see #findViewIdByName(Resources, String, String)
	 */
	public static int findViewIdByName(Activity activity, String viewName) {
		Validate.notNull(activity);
		Validate.notNull(viewName);

		return findViewIdByName(activity.getResources(),viewName, activity.getPackageName());
	}

	/**
	 * Fornisce la vista figlia corrispondente al tipo e al nome specificato nella vista.
	 * Nel caso non riesca ad individuare la vista, vien restituito null.
	 * 
	 * @param view vista di riferimento.
	 * @param viewName nome della vista.
	 * @return vista corrispondente, altrimenti null.
	 */
	public static View findViewByName(View view, String viewName) {
		// The package comes from the view's context, and the search covers only this view and its
		// descendants.
		int viewId = findViewIdByName(view.getResources(),viewName, view.getContext().getPackageName());
		if (viewId == 0) {
			return null;
		}
		return view.findViewById(viewId);     
	}

	/**
	 * Fornisce l'identificativo numerico della vista corrispondente al tipo e al nome specificato, rispetto alla vista.
	 * Nel caso non riesca ad individuare la vista, vien restituito 0.
	 * 
	 * @param view vista di riferimento.
	 * @param viewName nome della vista.
	 * @return identificativo corrispondente alla vista, altrimento 0.
	 * 
	 * @see Validate
	 * 
	 * @see #findViewIdByName(Resources, String, String)
	 */
	public static int findViewIdByName(View view, String viewName) {
		Validate.notNull(view);
		Validate.notNull(viewName);

		return findViewIdByName(view.getResources(),viewName, view.getContext().getPackageName());
	}

	private static int findViewIdByName(Resources resources, String viewName, String packageName) {
		// Every view lookup passes through here with type "id", so a layout or drawable sharing
		// the same name is not matched.
		return resources.getIdentifier(viewName, RESOURCE_TYPE_ID, packageName);
	}


	//////////////////////////////// DRAWIABLE /////////////////////////////////////


	/**
	 * Fornisce il drawble corrispondente al nome specificato nella risorsa.
	 * Nel caso non riesca ad individuare il dascrivibile, vien restituito null.
	 * 
 	 * @param context context.
	 * @param drawableName nome del drawable.
	 * @return drawable corrispondente, altrimenti null.
	 */
	public static Drawable findDrawableByName(Context context, String drawableName) {
		int drawableId = findDrawableIdByName(context,drawableName);
		if (drawableId == 0) {
			return null;
		}
		// Reached only with a non-zero ID, so a missing name yields null instead of
		// Resources.NotFoundException.
		return context.getResources().getDrawable(drawableId);
	}

	/**
	 * Fornisce l'identificativo numerico del drawable corrispondente al nome specificato nella risorsa.
	 * Nel caso non riesca ad individuare il dascrivibile, vien restituito 0.
	 * 
 	 * @param context context.
	 * @param drawableName nome del drawable.
	 * @return drawable corrispondente, altrimenti 0.
	 * 
	 * @see Validate
	 */
	public static int findDrawableIdByName(Context context, String drawableName) {
		Validate.notNull(context);
		Validate.notNull(drawableName);

		return context.getResources().getIdentifier(drawableName, 
				RESOURCE_TYPE_DRAWABLE, context.getPackageName());
	}

	/**
	 * Fornisce l'identificativo numerico del menu corrispondente al nome specificato nella risorsa.
	 * 
 	 * @param context context.
	 * @param menuName nome del menu.
	 * @return menu corrispondente, altrimenti 0.
	 * 
	 * @see Validate
	 */
	public static int findMenuIdByName(Context context, String menuName) {
		Validate.notNull(context);
		Validate.notNull(menuName);

		return context.getResources().getIdentifier(menuName, 
				RESOURCE_TYPE_MENU, context.getPackageName());
	}

	/**
	 * Fornisce l'identificativo numerico dell'animazione corrispondente al nome specificato nella risorsa.
	 * Nel caso non riesca ad individuare l'animazione, vien restituito 0.
	 * 
 	 * @param context context.
	 * @param animationName nome dell'animazione.
	 * @return animazione corrispondente, altrimenti 0.
	 * 
	 * @see Validate
	 */
	public static int findAnimationIdByName(Context context, String animationName) {
		Validate.notNull(context);
		Validate.notNull(animationName);

		return context.getResources().getIdentifier(animationName, 
				RESOURCE_TYPE_ANIMATION, context.getPackageName());
	}

	/////////////////////////// STRINGHE ////////////////////////////////


	/**
	 * Fornisce la stringa corrispondente al nome indicato nella risorsa.
	 * Nel caso non riesca ad individuare la stringa, vien restituito null.
	 * 
 	 * @param context context.
	 * @param stringName nome della stringa.
	 * @return stringa corrispondente, altrimento null.
	 */
	public static String findStringByName(Context context, String stringName) {
		int stringIdentifier = findStringIdByName(context, stringName);
		if (stringIdentifier == 0) {
			return null;
		}
		return context.getResources().getString(stringIdentifier);
	}

	/**
	 * Fornisce la stringa corrispondente al nome indicato nella risorsa ed eventuali argomenti aggiuntivi.
	 * Nel caso non riesca ad individuare la stringa, vien restituito null.
	 * 
 	 * @param context context.
	 * @param stringName nome della stringa.
	 * @param args argomenti dell'uso della stringa.
	 * @return stringa corrispondente, altrimento null.
	 */
	public static String findStringByName(Context context, String stringName, Object... args) {
		int stringIdentifier = findStringIdByName(context, stringName);
		if (stringIdentifier == 0) {
			return null;
		}
		// args are applied as format arguments to the string resource. A pattern that does not fit
		// the arguments throws from the formatter.
		return context.getResources().getString(stringIdentifier, args);
	}

	/**
	 * Fornisce l'identificativo numerico della stringa corrispondente al nome indicato nella risorsa.
	 * 
 	 * @param context context.
	 * @param stringName nome della stringa.
	 * @return identificativo numerico della stringa, altrimento 0.
	 * 
	 * @see Validate
	 */
	public static int findStringIdByName(Context context, String stringName) {
		Validate.notNull(context);
		Validate.notNull(stringName);

		return context.getResources().getIdentifier(stringName, 
				RESOURCE_TYPE_STRING, context.getPackageName());
	}


	/////////////////////////// ARRAYS //////////////////////////////////


	/**
	 * Fornisce l'array di stringe corrispondente al nome indicato nella risorsa.
	 * Nel caso non riesca ad individuare la stringa, vien restituito null.
	 * 
 	 * @param context context.
	 * @param arrayName nome dell'array.
	 * @return array di stringhe corrispondente, altrimento null.
	 * 
	 * @see Validate
	 */
	public static String[] findStringArrayByName(Context context, String arrayName) {
		int arrayIdentifier = findArrayIdByName(context, arrayName);
		if (arrayIdentifier == 0) {
			return null;
		}
		return context.getResources().getStringArray(arrayIdentifier);
	}


	/**
	 * Fornisce l'identificativo numerico dell'array corrispondente al nome indicato nella risorsa.
	 * 
 	 * @param context context.
	 * @param arrayName nome dell'array.
	 * @return identificativo numerico dell'array, altrimento 0.
	 * 
	 * @see Validate
	 */
	public static int findArrayIdByName(Context context, String arrayName) {
		Validate.notNull(context);
		Validate.notNull(arrayName);

		return context.getResources().getIdentifier(arrayName, RESOURCE_TYPE_ARRAY, 
				context.getPackageName());
	}

	///////////////////////////// LAYOUTS ////////////////////////////////


	/**
	 * Fornisce l'identificativo numerico del layout corrispondente al nome indicato nella risorsa.
	 * 
 	 * @param context context.
	 * @param layoutName nome del layout.
	 * @return identificativo numerico del layout, altrimento 0.
	 * 
	 * @see Validate
	 */
	public static int findLayoutIdByName(Context context, String layoutName) {
		Validate.notNull(context);
		Validate.notNull(layoutName);

		return context.getResources().getIdentifier(layoutName, 
				RESOURCE_TYPE_LAYOUT, context.getPackageName());
	}


	///////////////////////////// STYLES ////////////////////////////////


	/**
	 * Fornisce l'identificativo numerico dello stile corrispondente al nome indicato nella risorsa.
	 * 
 	 * @param context context.
	 * @param styleName nome dello stile.
	 * @return identificativo numerico dello stile, altrimento 0.
	 * 
	 * @see Validate
	 */
	public static int findStyleIdByName(Context context, String styleName) {
		Validate.notNull(context);
		Validate.notNull(styleName);

		return context.getResources().getIdentifier(styleName, 
				RESOURCE_TYPE_STYLE, context.getPackageName());
	}

	/////////////////////////////// COLORI //////////////////////////////////


	/**
	 * Fornisce il colore corrispondente al nome indicato nella risorsa.
	 * Nel caso non riesca ad individuare il colore, vien restituito null.
	 * 
 	 * @param context context.
	 * @param colorName nome del colore.
	 * @return colore corrispondente, altrimento null.
	 */
	public static Integer findColorByName(Context context, String colorName) {
		int colorIdentifier = findColorIdByName(context, colorName);
		if (colorIdentifier == 0) {
			return null;
		}
		// Boxed so that null can mean "not found": every int is a possible ARGB color, including
		// 0, so no int could serve as a marker.
		return Integer.valueOf(context.getResources().getColor(colorIdentifier));
	}

	/**
	 * Fornisce l'identificativo numerico del colore corrispondente al nome indicato nella risorsa.
	 * 
 	 * @param context context.
	 * @param colorName nome del colore.
	 * @return identificativo numerico del colore, altrimento 0.
	 * 
	 * @see Validate
	 */
	public static int findColorIdByName(Context context, String colorName) {
		Validate.notNull(context);
		Validate.notNull(colorName);

		return context.getResources().getIdentifier(colorName, 
				RESOURCE_TYPE_COLOR, context.getPackageName());
	}


	///////////////////////////// FILES ////////////////////////////////////


	/**
	 * Fornisce il file corrispondente al nome indicato nella risorsa.
	 * Nel caso non riesca ad individuare il flusso, vien restituito null.
	 * 
 	 * @param context context.
	 * @param rawName nome del file.
	 * @return flusso associato al file, altrimento null.
	 * 
	 * @see ResourcesLib#findRawIdByName(Context, String)
	 * @see Resources#openRawResource(int)
	 */
	public static InputStream findRawResourceByName(Context context, String rawName) {
		int rawIdentifier = findRawIdByName(context, rawName);
		if (rawIdentifier == 0) {
			return null;
		}
		// The caller owns the returned stream and must close it.
		return context.getResources().openRawResource(rawIdentifier);
	}

	/**
	 * Fornisce l'identificativo numerico del file corrispondente al nome indicato nella risorsa.
	 * 
 	 * @param context context.
	 * @param rawName nome del file.
	 * @return identificativo numerico del file, altrimento 0.
	 * 
	 * @see Validate
	 */
	public static int findRawIdByName(Context context, String rawName) {
		Validate.notNull(context);
		Validate.notNull(rawName);

		return context.getResources().getIdentifier(rawName, 
				RESOURCE_TYPE_RAW, context.getPackageName());
	}

	/**
	 * Fornisce l'identificativo numerico dell'XML corrispondente al nome indicato nella risorsa.
	 * 
 	 * @param context context.
	 * @param xmlName nome dell'XML.
	 * @return identificativo numerico dell'XML, altrimento 0.
	 * 
	 * @see Validate
	 */
	public static int findXmlIdByName(Context context, String xmlName) {
		Validate.notNull(context);
		Validate.notNull(xmlName);

		return context.getResources().getIdentifier(xmlName, 
				RESOURCE_TYPE_XML, context.getPackageName());
	}

	//////////////////////////////////////////

	public static int findMaxResourceId() {
		// This starting value is returned unchanged when no public static int field is found.
		int maxResourceId = Integer.MIN_VALUE;

		// leggo tutti gli attributi della classe R.id
		Field[] fields = R.id.class.getDeclaredFields();
		for(Field field : fields) {
			// ciclo tutti gli attributi 
			int modifiers = field.getModifiers();
			// se l'attributo e' pubblico e static
			if(Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
				try {
					// A null receiver is valid only for static fields. A field that is not an int
					// makes getInt throw, and the catch below skips it.
					Integer resourceId = field.getInt(null); 
					// se il controllo del tipo classe va a segno, calcolo il max
					maxResourceId = Math.max(maxResourceId,resourceId.intValue());

				} catch (Exception e) {
					// se e' un altro tipo di attributo, lo salto
				}
			}
		}
		return maxResourceId;
	}


}
