/*
 * Static helpers for Android views: toasts, colour, length and soft-keyboard settings, image
 * thumbnails, and binding data values onto widgets looked up by resource name. Values reach
 * widgets two ways. The updateView family writes one value into one view and shows or hides its
 * optional "container_" companion view. fillViewByMappedMethods calls getter methods on a bean and
 * writes each result into the view whose ID name is the map key. Toasts are built on the
 * application instance from BaseApp, so they need no caller context.
 */
package com.selrolix.common.libs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.common.BaseApp;
import com.selrolix.common.forms.BindBeanUtil;
import com.selrolix.common.views.ImgData;
import com.selrolix.common.views.TextData;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class ViewLib {
	
	private ViewLib(){		
	}

	
	@SuppressWarnings("deprecation")
	public static void setBackgroundColor(TextView tv, String colorName){
		if (tv != null && colorName!= null){
			Integer c = ResourcesLib.findColorByName(tv.getContext(), colorName);
			if (c != null) tv.setBackgroundColor(c);
		}
	}
	
	
	/**
	 * Same lookup as setBackgroundColor, applied to the text colour, with the same no-op cases.
	 */
	public static void setTextColor(TextView tv, String colorName){
		if (tv != null && colorName!= null){
			Integer c = ResourcesLib.findColorByName(tv.getContext(), colorName);
			if (c != null) tv.setTextColor(c);
		}
	}
	
	/**
	 * A view named "name" may have a companion named "container_name" whose visibility follows
	 * whether the value has anything to show.
	 */
	private static final String CONTAINER_PREFIX = "container_";
	
	
	/**
	 * Replaces every filter already on the field with a single length filter, so any other input
	 * filters are dropped.
	 */
	public static void setMaxLength(EditText et, int maxLenght){
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLenght);
		et.setFilters(filterArray);
	}
	
	public static void showShortToastById(int resId){
		Toast.makeText(BaseApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showShortToastByName(String resName){
		String text = ResourcesLib.findStringByName(BaseApp.getInstance(), resName);
		Toast.makeText(BaseApp.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
	
	
	public static void showShortToast(String message){
		Toast.makeText(BaseApp.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
	
	
	public static void showLongToastById(int resId){
		Toast.makeText(BaseApp.getInstance(), resId, Toast.LENGTH_LONG).show();
	}
	
	public static void showLongToastByName(String resName){
		String text = ResourcesLib.findStringByName(App.getInstance(), resName);
		Toast.makeText(BaseApp.getInstance(), text, Toast.LENGTH_LONG).show();
	}	
	
	public static void showLongToast(String message){
		Toast.makeText(BaseApp.getInstance(), message, Toast.LENGTH_LONG).show();
	}
	
	public enum ToastType {
		Info,
		Warning, 
		Error
	};
	
	/**
	 * The icon and colours come from the type; the layout's background must be a GradientDrawable
	 * for the recolouring cast to work. A CountDownTimer calls show() once a second, then cancel()
	 * when it finishes, so the toast can stay up for the given seconds rather than only
	 * Toast.LENGTH_LONG. For example, 5 seconds gives a 5000 ms timer with a tick each 1000 ms.
	 */
	public static void showCustomToast(String message, ToastType type, int seconds){
		
		int imageID = R.drawable.ic_error;
		String fillColor = "#AAAAAA";
		String borderColor = "#000000";
		String textColor = "#000000";
		int borderSize = 1;
		
		switch(type){
		case Error:
			imageID = R.drawable.ic_error;
			borderColor = "#ff0000";
			fillColor = "#ffb5b5";
			borderSize = 2;
			break;
		case Warning:
			imageID = R.drawable.ic_warn;
			borderColor = "#ffcc00";
			fillColor = "#ffff66";
			borderSize = 2;
			break;
		case Info:
			imageID = R.drawable.ic_info;
			borderColor = "#339966";
			fillColor = "#ccffcc";
			borderSize = 2;
			break;

		}
		
		
		
	    LayoutInflater inflater = (LayoutInflater) BaseApp.getInstance().getBaseContext()
	      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    View layout = inflater.inflate(R.layout.toast_with_icon, null);
	    TextView textView = (TextView) layout.findViewById(R.id.textToShow);
	    ImageView imageView = (ImageView) layout.findViewById(R.id.iconToShow);
	    
	    // Set some values related to the imageview...
	    imageView.setAdjustViewBounds(true);
	    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    // Fixed pixel sizes chosen by screen density
	    int imageSize = getImageSize();
	    LinearLayout.LayoutParams ivLayout = new LinearLayout.LayoutParams(imageSize, imageSize);
	    imageView.setLayoutParams(ivLayout);
	    
	    // Recolour the layout's background shape
	    GradientDrawable redBorder = (GradientDrawable) layout.getBackground();
	    redBorder.setColor(Color.parseColor(fillColor));
	    redBorder.setStroke(borderSize, Color.parseColor(borderColor));
	    
	    textView.setTextColor(Color.parseColor(textColor));
	    imageView.setImageResource(imageID);
	    
	    
	    // Keeps the toast at least twice the icon height; on a high-density screen that is 2 × 150
	    // = 300 px.
	    layout.setMinimumHeight(imageSize * 2);
	    textView.setText(message);
	    
	    final Toast toast = Toast.makeText(BaseApp.getInstance(), message, Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(layout);
	    final int milliseconds = seconds * 1000;
	    new CountDownTimer(milliseconds, 1000) {

	        public void onTick(long millisUntilFinished) {
	        	toast.show();
	        }


	        public void onFinish() {
	        	toast.cancel();
	        }

	    }.start();
	}
	
	public static void showErrorToast(String message){
		showCustomToast(message, ToastType.Error, 5);
	}
	
	public static void showInfoToast(String message){
		showCustomToast(message, ToastType.Info, 3);
	}
	
	public static void showWarningToast(String message){
		showCustomToast(message, ToastType.Warning, 5);
	}
	
	/**
	 * Returns 150 px for high density and 100 px for medium, low and any other density, such as
	 * extra-high, which falls through to the default.
	 */
	private static int getImageSize(){
		int imageSize = 100;
		DisplayMetrics metrics = BaseApp.getInstance().getResources().getDisplayMetrics();
		switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_HIGH:
			        imageSize = 150;
			        break;
			case DisplayMetrics.DENSITY_MEDIUM:
			        imageSize = 100;
			        break;
			case DisplayMetrics.DENSITY_LOW:
			        imageSize = 100;
		}
		
		return imageSize;
	}
	
	public static void updateView(View formView, Object value){
		updateView (formView, value, null);
	}
	
	/**
	 * The text appearance is applied before updateView, so a style carried by TextData would
	 * override it; this lookup assumes the named view exists and is a TextView.
	 */
	public static void updateTextViewByName(Activity formActivity, String formViewName, String text, Integer textAppearanceResourceId){		
		TextView view = (TextView)ResourcesLib.findViewByName(formActivity, formViewName);
		if ( textAppearanceResourceId != null){
			view.setTextAppearance(formActivity.getApplicationContext(), textAppearanceResourceId);
		}
			
		View container = ResourcesLib.findViewByName(formActivity, CONTAINER_PREFIX + formViewName);

		updateView(view, text, container);
	}
	
	public static void updateViewByName(Activity formActivity, String formViewName, Object value){
		View view = ResourcesLib.findViewByName(formActivity, formViewName);
		View container = ResourcesLib.findViewByName(formActivity, CONTAINER_PREFIX + formViewName);
		updateView(view, value, container);
	}

	public static void updateViewByName(View parent, String formViewName, Object value){
		View view = ResourcesLib.findViewByName(parent, formViewName);
		View container = ResourcesLib.findViewByName(parent, CONTAINER_PREFIX + formViewName);
		updateView(view, value, container);
	}
	
	/**
	 * A TextView takes String, TextData, Boolean, Date or any object's toString(); an ImageView
	 * takes String, Integer, ImgData or Boolean. The container is shown when the view has content
	 * and hidden otherwise. For a view of any other type, visibility stays true, so the container
	 * is always shown.
	 */
	private static void updateView(View formView, Object value, View container) {	
		boolean visibility = true;
		if (formView instanceof TextView) {
			String text = "";
			boolean useDrawable = false;
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			int style = 0;
			int textColor = 0;
			
			if (value!=null){
				if (value instanceof String) {
					text = (String) value;
				} else if (value instanceof TextData) {
					TextData textdata = (TextData)value;
					text = StringLib.safe(textdata.getText());
					useDrawable = textdata.useDrawables();
					left = textdata.getImageLeft();
					top = textdata.getImageTop();
					right = textdata.getImageRight();
					bottom = textdata.getImageBottom();					
					style = textdata.getStyle();
					textColor = textdata.getColor();
				} else if (value instanceof Boolean){
					boolean isChecked = ((Boolean)value).booleanValue();
					String drawableName = isChecked ? "ic_checkbox_sel" : "ic_checkbox";
					// A Boolean becomes a checkbox icon on the left with no text.
					text = null;
					useDrawable = true;
					left = ResourcesLib.findDrawableIdByName(formView.getContext(), drawableName);
				} else if (value instanceof Date) {
					// The view's tag must hold the exact name of a DateLibFormat constant.
					// Enum.valueOf throws NullPointerException on a null tag and
					// IllegalArgumentException on an unknown name.
					String tag = (String)formView.getTag();
					DateLib.DateLibFormat format = DateLib.DateLibFormat.valueOf(tag);
					text = DateLib.formatDate(formView.getContext(), (Date)value, format);
				} else {
					text = value.toString();
				}
			}
			
			TextView tv = (TextView)formView;
			tv.setText(text);
			if (useDrawable){
				tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
			} else {
				// Compound drawables are cleared on each non-drawable update, so an icon from an
				// earlier TextData or Boolean value does not remain.
				tv.setCompoundDrawables(null, null, null, null);
			}
			if (style != 0)
				tv.setTextAppearance(formView.getContext(), style);
			
			if (textColor != 0)
				tv.setTextColor(textColor);
			
			visibility = !StringLib.isEmpty(text);
		} else if (formView instanceof ImageView) {
			ImageView imgView = (ImageView)formView;
			boolean show = false;
			int drawableId = 0;
			int bgColor = 0;
			if (value != null) {
				if (value instanceof String) {
					String drawableName = (String)value;
					drawableId = ResourcesLib.findDrawableIdByName(formView.getContext(), drawableName);
					show = true;
				} else if (value instanceof Integer) {
					drawableId = ((Integer)value).intValue();
					show = true;
				} else if (value instanceof ImgData) {
					ImgData data = (ImgData)value;
					drawableId = data.getImageId();
					bgColor = data.getBackgroundColor();
					show = true;
				} else if ( value instanceof Boolean){
					 // A Boolean only shows or hides the image and keeps whatever drawable is
					 // already set.
					 show = ((Boolean)value).booleanValue();
				} else {
					throw(new IllegalStateException());
				}
			}
			if (show) {
				// An ID of 0, for example from an unresolved name, keeps the current drawable but
				// still makes the view visible.
				if (drawableId != 0) {
					Drawable d = formView.getContext().getResources().getDrawable(drawableId);
					imgView.setImageDrawable(d);
				}
				if (bgColor !=0){
					// The ImgData value is passed to setBackgroundResource, so it is treated as a
					// resource ID rather than a colour value.
					imgView.setBackgroundResource(bgColor);
				}
				imgView.setVisibility(View.VISIBLE);
			} else {
				imgView.setVisibility(View.GONE);
				visibility = false;
			}
		}
		if (container != null) {
			if (visibility) {
				container.setVisibility(View.VISIBLE);
			} else {
				container.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * From and to alpha are equal, the duration is zero, and fillAfter is set, so the view is
	 * drawn at that alpha at once and stays so without changing its alpha property.
	 */
	public static void setAlpha(View view, float alpha){
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
	
	
	public static void showSoftInput(Activity a){
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles the keyboard, so calling it while the keyboard is already shown hides it.
		imm.toggleSoftInput( InputMethodManager.SHOW_FORCED,0 );
	}
	
	
	public static void hideSoftInput(Activity a){
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, which is taken from the focused view; with no focus nothing
		// happens.
		View focus = a.getCurrentFocus();
		if (focus == null) 
		    return;
		IBinder ib = focus.getWindowToken();
		imm.hideSoftInputFromWindow(ib, 0);
	}
	
	
	public static int dpToPx(int dp)
	{
	   return Math.round(dp * BaseApp.getInstance().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	
	/**
	 * Keys are view ID names and each method is called with no arguments on obj. A missing view is
	 * only logged; the getter still runs, and non-Boolean results are then dropped because neither
	 * instanceof branch matches null.
	 */
	public static void fillViewByMappedMethods(View rootView, Map<String,Method> methodMap, Object obj){
			
		Iterator<String> it = methodMap.keySet().iterator();
		
		while (it.hasNext()){
			String viewId  = it.next();
			View view = ResourcesLib.findViewByName(rootView, viewId);
			
			if (view == null)
				Log.w("ITouch", "XML Layout Inconsistence: Id "  +viewId+ " not bound");
			
			Method method = methodMap.get(viewId);
			Object result = null;
			try {
				// If the call throws, result stays null and is treated as an empty string below.
				result = method.invoke(obj);
			} catch (IllegalAccessException e) {
				Log.e("ITouch", "exception", e);
			} catch (InvocationTargetException e) {
				Log.e("ITouch", "exception", e);
			}
			
			if (result == null)
				result = "";
			else {
				Object defaultProperty = BindBeanUtil.getDefaultPropertyValue(result);
				if (defaultProperty != null)
					result = defaultProperty;
			}
			
			
			boolean isDate = false;
			boolean isEnum = false;
			
			String value = "";
			
			// A Boolean result controls only visibility and skips all text and image handling.
			if (result instanceof Boolean){
				boolean show = ((Boolean)result).booleanValue();
				if (view == null)
					continue;
				if (show)
					view.setVisibility(View.VISIBLE);
				else
					view.setVisibility(View.GONE);				
				continue;
			}
			
			if (result instanceof Date) {
				Date date = (Date)result;
				value = DateLib.format(date);
				isDate = true;
			}
			
			// Enums are mapped through their getValue() method. If that lookup or call fails,
			// value keeps its earlier content, "" or a date string, yet isEnum is still set.
			if (result.getClass().isEnum()){
				try {
					Method m = result.getClass().getMethod("getValue");
					result =  m.invoke(result);
					value = result.toString();
				} catch (IllegalAccessException e) {
					Log.e("ITouch", "exception", e);
				} catch (InvocationTargetException e) {
					Log.e("ITouch", "exception", e);
				} catch (NoSuchMethodException e) {
					Log.e("ITouch", "exception", e);
				}
				isEnum = true;
			}
			
			if (view instanceof TextView){
				if (isDate) {
					((TextView)view).setText(value);
				} else if (isEnum) {
					TextView tv = (TextView)view;
					String tag = (String)tv.getTag();							
					// The tag is a prefix for a string resource name; for example, tag "state_"
					// and value "2" look up "state_2". With no tag, the text is left as is.
					if (tag != null && !tag.equals("")) {
						tag+=value;
						tv.setText(ResourcesLib.findStringByName(rootView.getContext(), tag));
					}
				} else {
					// An empty result, including a null or failed getter, hides the TextView
					// instead of setting blank text.
					if (result.equals(""))
						view.setVisibility(View.GONE);
					else
						((TextView)view).setText(result.toString());					
				}				
			} else if (view instanceof ImageView){
				ImageView imgView = (ImageView)view;
				String tag = imgView.getTag() == null ? null : imgView.getTag().toString();
				Object resultToUse = null;				
				if (isEnum)
					resultToUse = value;
				else 
					resultToUse = result;
				
				// The tag is a prefix for a drawable name, joined with the enum value or the
				// result's string form; an untagged ImageView is left unchanged.
				if (tag != null){
					Drawable d =  ResourcesLib.findDrawableByName(rootView.getContext(), 
							(String)tag + resultToUse);
					imgView.setImageDrawable(d);
				}
			}
		}
	}
	
	
	/**
	 * A bounds-only decode first reads the size without loading pixels; -1 in either dimension
	 * means the file could not be decoded, and null is returned. thumbNailSize must be non-zero,
	 * or the integer division throws ArithmeticException.
	 */
	public static Bitmap getThumbnailBitmap(String path, int thumbNailSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
        	return null;

        int originalSize;
        if (bounds.outHeight > bounds.outWidth) {
        	originalSize = bounds.outHeight;
        }
        else {
        	originalSize = bounds.outWidth;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Uses the longer side: a 3000×2000 image with size 500 gives 3000 / 500 = 6, and the
        // decoder may round that down to a power of two. A ratio below 1, such as 0, decodes at
        // full size.
        opts.inSampleSize = originalSize / thumbNailSize;
        return BitmapFactory.decodeFile(path, opts);
    }
	
}
