package com.selrolix;

final class Floor$3$2 implements Runnable
{
   private Floor$3 outer;
   private int code;

   Floor$3$2 (Floor$3 o, int i) { this.outer = o; this.code = i; }

   public final void run()
   {
			outer.callback.onError(LocalizationSdk.session.mapErrorCode(code));
   }
}
