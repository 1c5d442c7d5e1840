package com.selrolix;

final class FloorImageError implements Runnable
{
   private FloorImageRequest outer;
   private int code;

   FloorImageError(FloorImageRequest o, int i) { this.outer = o; this.code = i; }

   public final void run()
   {
			outer.callback.onError(LocalizationSdk.session.mapErrorCode(code));
   }
}
