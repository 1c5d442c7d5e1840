package com.selrolix;

final class FloorCachedImageDelivery implements Runnable
{
   private FloorImageRequest outer;

   FloorCachedImageDelivery(FloorImageRequest o) { this.outer = o; }

   public final void run()
   {
			outer.callback.onFileReceived(outer.floor.imagePath);
   }
}
