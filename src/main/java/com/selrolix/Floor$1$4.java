package com.selrolix;

final class Floor$1$4 implements Runnable
{
   private Floor$1 outer;

   Floor$1$4(Floor$1 o) { this.outer = o; }

   public final void run()
   {
			outer.callback.onFileReceived(outer.floor.imagePath);
   }
}
