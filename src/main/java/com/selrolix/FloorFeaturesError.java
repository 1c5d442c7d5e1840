package com.selrolix;

final class FloorFeaturesError implements Runnable
{
   private FloorFeaturesRequest outer;
   private int code;

   FloorFeaturesError (FloorFeaturesRequest o, int i) { this.outer = o; this.code = i; }

   public final void run()
   {
			outer.callback.onError(LocalizationSdk.session.mapErrorCode(code));
   }
}
