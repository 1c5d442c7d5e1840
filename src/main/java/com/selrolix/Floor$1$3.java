package com.selrolix;

final class Floor$1$3 implements Runnable
{
   private Floor$1 outer;
   private int code;

   Floor$1$3(Floor$1 o, int i) { this.outer = o; this.code = i; }

   public final void run()
   {
			outer.callback.onError(LocalizationSdk.session.mapErrorCode(code));
   }
}
