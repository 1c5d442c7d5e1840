package com.selrolix;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

final class FloorFeaturesRequest implements ServerConnection.ResponseCallback
{
   final Floor floor;
   private Collection ids;
   private short limit;
   private String query;
   final Floor.FeaturesCallBack callback;

   FloorFeaturesRequest(Floor floor, Collection ids, short limit, String query, Floor.FeaturesCallBack callback) 
   { 
	   this.floor 		= floor; 
	   this.ids 		= ids;
	   this.limit 		= limit;
	   this.query 		= query;
	   this.callback 	= callback; 
   }

   @Override
   public final void onResponse(int code, Object o)
	 {
			try {
				
				LocalizationSdk.checkCode(code);
				LocalizationSdk.session.outputStream.writeByte(0x8d);
				LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
				LocalizationSdk.session.outputStream.writeLong(new BigInteger(floor.getId(), 16).longValue());
				LocalizationSdk.session.outputStream.writeUTF(LocalizationSdk.language);

				int M = (ids != null)? ids.size() : 0;
				LocalizationSdk.session.outputStream.writeShort(M);
				if (M > 0) for (Integer m : (Collection<Integer>)ids)
					LocalizationSdk.session.outputStream.writeInt(m.intValue());

				LocalizationSdk.session.outputStream.writeShort(limit);
				LocalizationSdk.session.outputStream.writeUTF( query );

				code = LocalizationSdk.session.awaitResponse(0x8d, LocalizationSdk.session.getSequence());
				LocalizationSdk.checkCode(code);

				
				int N = LocalizationSdk.session.inputStream.readInt();
				floor.features = new ArrayList<Feature>();
				for (int i = 0; i < N; i++) {
					Feature feature = Floor.readFeature();
					floor.features.add(feature);
				}
				LocalizationSdk.runOnMainThread(new Runnable() {
					final public void run() {
						callback.onFeaturesReceived(floor.features);
					}
				});
			}
			catch (final Exception ex) {
				LocalizationSdk.runOnMainThread(new FloorFeaturesError(this, code));
			}
	 }
}
