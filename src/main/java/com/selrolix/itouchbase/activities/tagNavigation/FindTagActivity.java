/*
 * Guides the user on foot to a stored target by combining NFC tag scans with the SelroLix indoor
 * localizer. onCreate reads the target coordinates, an optional Base64 image and a DbLocation from
 * the launching intent, then waits for a tag. onTagDiscovered looks up the scanned UID in the
 * navigation-tag table, places the target in the local frame of the first accepted tag, seeds the
 * localizer with that tag's position and an attitude built from the floor heading and the tag
 * orientation, and registers mListener. The listener then updates the distance, step count,
 * accuracy bar and compass until the distance falls to minDistance, and the shared arrived flag
 * then stops further guidance.
 */
package com.selrolix.itouchbase.activities.tagNavigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.Attitude;
import com.selrolix.Floor;
import com.selrolix.SelroLix;
import com.selrolix.SelroLixError;
import com.selrolix.IndoorLocalizer;
import com.selrolix.IndoorLocation;
import com.selrolix.common.dialogs.SimpleBaseAlertDialog;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.NfcLib;
import com.selrolix.gel.Utils;
import com.selrolix.gel.math.LTP;
import com.selrolix.gel.math.LatLon;
import com.selrolix.gel.math.Vector2D;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.tagNavigation.view.CompassView;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.database.DbNavigationTag;
import com.selrolix.itouchbase.database.DbNavigationTagDao;
import com.selrolix.itouchbase.database.enums.SelroLixLocationType;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.youtouch.YouTouchNfcSearchTagHandler;

import org.greenrobot.greendao.query.QueryBuilder;

public class FindTagActivity extends AppCompatActivity implements NfcAdapter.ReaderCallback {
	public static final String LOCATION = "location";
	/**
	 * Radius limit in the units of IndoorLocation.getRadius; above it the listener hides the
	 * compass and asks for another tag scan.
	 */
	private static final float MAX_ACCURACY = 10;

	/**
	 * distance to the target under which the destination is considered reached
	 */
	float minDistance;
	
	/**
	 * Latest fix from onLocationUpdate; after its tenth call onAttitudeUpdate reads it to get the
	 * bearing from the user to the target.
	 */
	IndoorLocation mLastLocation;
	
	/**
	 * LatLon of the car
	 */
	LatLon carLocation;
	
	/**
	 * position of the car in the local frame of the first scanned tag
	 */
	Vector2D carPosition;
	
	CompassView mCompass;
	
	/**
	 * distanza in metri
	 */
	TextView distance;

	/**
	 * numero di passi
	 */
	TextView steps;

	/**
	 * messaggio tipo scan tag ecc..
	 */
	TextView message;

	
	/**
	 * location da cui si riceve l'aggiornamento della posizione
	 */
	DbLocation location;
	
	/**
	 * Target coordinates from the "spatial_coordinate" extra; onCreate copies them into
	 * carLocation and dereferences them, so the extra is required.
	 */
	private GpsLocation objectLocation;
	
	private DbLocationDao locationDao;

	/**
	 * image dell'oggetto ricercato
	 */
	ImageButton btnImage;
	
	/**
	 * flag per entrata a destinazione
	 */
	boolean arrived;	

    /**
     * progressBar
     */
    ProgressBar vProgressBar;

    /**
     * istante dell'ultima lettura di tag
     */
    long lastTagMillis = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.find_tag_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		locationDao = App.getInstance().getDaoSession().getDbLocationDao();
		
		objectLocation = (GpsLocation) getIntent().getSerializableExtra("spatial_coordinate");
		
		btnImage  = (ImageButton) findViewById(R.id.btImage);
		// The image extra is optional; when present its bytes are shown on the button, and the
		// same raw bytes go to ShowImageActivity on click.
		if(getIntent().getStringExtra("image") != null && !getIntent().getStringExtra("image").equals("")) {
			byte[] byteImg = Base64.decode(getIntent().getStringExtra("image"), Base64.DEFAULT);
			if(byteImg != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);
				// Scaling to the bitmap's own width and height gives a copy at the original size.
				btnImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false));
				btnImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(FindTagActivity.this, ShowImageActivity.class);
						intent.putExtra(ShowImageActivity.BYTE_IMG, byteImg);
						FindTagActivity.this.startActivity(intent);
					}
				});
			}
		}

		// Supplies the floor id that scanned tags must match and the corners that getHeading turns
		// into the floor's heading.
		location = (DbLocation) getIntent().getSerializableExtra(LOCATION);
		
		// Kept in latitude and longitude until the first accepted tag defines a local frame for
		// carPosition.
		carLocation = new LatLon(objectLocation.getLatitude(), objectLocation.getLongitude());
		
		arrived = false;

		// Created on the UI thread; onAttitudeUpdate uses it to cancel and post delayed callbacks.
		mHandler = new Handler();

		distance = (TextView) findViewById(R.id.distance);
		steps = (TextView) findViewById(R.id.steps);
		mCompass = (CompassView)findViewById(R.id.compassView);
		message = (TextView) findViewById(R.id.find_message);

        message.setVisibility(View.VISIBLE);
        message.setText(R.string.scan_closest_NFC);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			message.setTextColor(getResources().getColor(R.color.gray));
		else
			message.setTextColor(getColor(R.color.gray));

        vProgressBar = (ProgressBar) findViewById(R.id.vertical_progressbar);
		
		// recupero la distanza minima per l'entrata a destinazione
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Defaults to 2 when the preference is absent. The listener truncates the distance to an
		// int before comparing, so a real distance of 2.9 becomes 2 and already counts as arrival.
		minDistance = sp.getFloat("pref_min_distance", 2f);			
		
		// Configures the library before any tag scan registers mListener.
		SelroLix.setConfigurationParameter(-2064642586, null);
		SelroLix.setConfigurationParameter(1921115515, "4");
		SelroLix.setConfigurationParameter(-1084869039, "0x4cb89b29=000850805");
		SelroLix.setConfigurationParameter(-2064642586, "g+a0msrQlfy2nt3DkfGyn8fdk+vM+7ur5Q==");
		SelroLix.setConfigurationParameter(-2064642586, "g/e/mdrOj/S9i9LP7YLB+qCs4ILE");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reader mode is limited to NFC-A tags. Android calls onTagDiscovered off the UI thread,
		// which is why every view change there goes through runOnUiThread.
		NfcAdapter.getDefaultAdapter(this).enableReaderMode(this,this, NfcAdapter.FLAG_READER_NFC_A, null);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops tag delivery while the activity is not in the foreground.
		NfcAdapter.getDefaultAdapter(this).disableReaderMode(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelroLix.getIndoorLocalizer().unregisterListener(mListener);
	}
	
	/**
	 * Its distance field shadows the activity's distance TextView, so UI code inside reaches the
	 * view through FindTagActivity.this.distance. Its counters are never reset, so the warm-up
	 * steps below happen once per activity instance.
	 */
	IndoorLocalizer.Listener mListener = new IndoorLocalizer.Listener() {
		/**
		 * contatore degli aggiornamenti di assetto
		 */
		int count = 0;

		/**
		 * contatore per le posizioni
		 */
		int countPos = 0;

		/**
		 * distanza dal target
		 */
		int distance = 0;


		/**
		 * Called whenever a new IndoorLocation is available
		 *
		 * @param aLocation the new computed location
		 */
		@Override
		public void onLocationUpdate(IndoorLocation aLocation) {
			// After arrival every further fix only hides the progress bar.
			if (arrived) {
                vProgressBar.setVisibility(View.GONE);
				return;
			}
            countPos++;

			// Maps radius to the bar in two slopes: 6 per unit up to 5, then 14 per unit from 30.
			// For example, radius 3 gives 18 and radius 10 gives 100.
			float radius = aLocation.getRadius();
			if (radius <= 5)
				vProgressBar.setProgress((int) (radius * 6));
			else
				vProgressBar.setProgress((int) ((radius - 5) * 14 + 30));

			mLastLocation = aLocation;
			// Euclidean distance from the current local X,Y to the target, truncated.
			// onTagDiscovered sets carPosition before registering this listener.
			distance = (int) carPosition.sub(mLastLocation.getX(), mLastLocation.getY()).module();

			if (distance <= minDistance){
				arrived = true;
				mCompass.setVisibility(View.VISIBLE);
				mCompass.setAngle(Math.PI/2);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCompass.switchBitmap(CompassView.Type.Target);
						message.setVisibility(View.VISIBLE);
						message.setText(R.string.arrived);
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
							message.setTextColor(getResources().getColor(R.color.lightgreen));
						else
							message.setTextColor(getColor(R.color.lightgreen));
						message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						FindTagActivity.this.distance.setText("0");
						FindTagActivity.this.distance.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
					}
				});
			}else{
				// A fix less accurate than MAX_ACCURACY hides the compass and asks the user to
				// scan another tag instead of showing a distance.
				if (radius > MAX_ACCURACY) {
					/**
					 * i passi col tempo si perdono
					 */
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							vProgressBar.setVisibility(View.VISIBLE);

							message.setVisibility(View.VISIBLE);
							message.setText(R.string.scan_more_tag);
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
								message.setTextColor(getResources().getColor(R.color.red));
							else
								message.setTextColor(getColor(R.color.red));
							message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
							mCompass.setVisibility(View.INVISIBLE);
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

                            // The first fix after registration leaves the text unchanged. Guidance
                            // appears from the second fix on.
                            if(countPos >= 2) {
                                vProgressBar.setVisibility(View.VISIBLE);
                                message.setText(R.string.follow_directions);
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                    message.setTextColor(getResources().getColor(R.color.gray));
                                else
                                    message.setTextColor(getColor(R.color.gray));
                                message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                mCompass.switchBitmap(CompassView.Type.Steps);
                                FindTagActivity.this.distance.setText(distance + " mt");
                                steps.setText(String.valueOf(aLocation.getSteps()));
                                FindTagActivity.this.distance.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                steps.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            }
						}
					});
				}

            }
		}

		@Override
		public void onLocationError(SelroLixError aError) {

		}

		/**
		 * Called whenever a new Attitude is available
		 *
		 * @param anAttitude the new computed attitude
		 */
		@Override
		public void onAttitudeUpdate(Attitude anAttitude) {

			// The first nine attitude updates show the tag-accepted message. The tenth switches to
			// guidance with zero steps, and from the eleventh on the compass rotates toward the
			// target until arrival.
			count++;
			if (count < 10) {
				mCompass.switchBitmap(CompassView.Type.TagOk);
				runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        message.setVisibility(View.VISIBLE);
                        message.setText(R.string.tag_ok);
                        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    }
                });
			} else if (count == 10) {
                vProgressBar.setVisibility(View.VISIBLE);
				message.setText(R.string.follow_directions);
				message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				mCompass.switchBitmap(CompassView.Type.Steps);
				FindTagActivity.this.distance.setText(distance + " mt");
				steps.setText("0");
				FindTagActivity.this.distance.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
				steps.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}else if (!arrived){
				// The arrow angle is the device heading plus the angle of the vector from the
				// current position to the target.
				double carAngle = carPosition.sub(mLastLocation.getX(), mLastLocation.getY()).phase();
				final double heading = anAttitude.getHeading() + carAngle;

				// Drops pending callbacks from the previous update, so at most one delayed
				// runnable is queued at a time.
				mHandler.removeCallbacksAndMessages(null);

				mCompass.switchBitmap(CompassView.Type.Steps);
				mCompass.setAngle(heading);

				mHandler.postDelayed(new Runnable() {
					public void run() {

					}
				}, 1500);
			}
		}		

		@Override
		public void onRegistrationUpdate(int aProgress) {

		}

		@Override
		public void onRegistrationComplete() {

		}

		@Override
		public boolean onFloorChanged(Floor aFloor) {
			return true;
		}
	};

    /**
	 * 
	 * Returns the four elements quaternion representing the orientation of a tag, given its heading and its orientation in degrees
	 */
	public static float[] getAttitude ( double heading, int arrayIndex, boolean withYawCorrection) {
		// Builds a quaternion that rotates about z by the tag orientation minus the heading.
		// Heading is in radians and arrayIndex is in degrees. For heading 0 and arrayIndex 90, w
		// and z are both about 0.707. With correction the result is [0.5, 0.5, 0.5, 0.5]; without
		// it the result is [0, 0, 0.707, 0.707].
		float[] result = new float[4];

		double actualHeading = -heading;
		double sinHead = Math.sin(actualHeading/2.0d);
		double cosHead = Math.cos(actualHeading/2.0d);

		// Converts degrees to radians and halves them, as quaternion components need half angles;
		// 90 becomes pi/4.
		double actualOrientation= (Math.PI*arrayIndex)/180.0d/2.0d;
		double sinOr= Math.sin(actualOrientation);
		double cosOr= Math.cos(actualOrientation);

		// By the angle-addition identities, w is cos and z is sin of the summed half angles.
		double wVector = cosHead*cosOr-sinHead*sinOr;
		double zVector = cosHead*sinOr+sinHead*cosOr;


        // With correction the layout is [w, z, z, w], each scaled by cos(pi/4). Without it, only
        // indices 2 and 3 are set and the first two stay 0.
        if (withYawCorrection) {
            double fix = Math.cos(Math.PI / 4);
            result[0] = (float) (wVector * fix);
            result[1] = (float) (zVector * fix);
            result[2] = result[1];
            result[3] = result[0];
        } else {
            result[2] = (float) zVector;
            result[3] = (float) wVector;
        }

		return result;
	}

	/**
	 * 
	 * provides the heading of 'Location'
	 */
	public static double getHeading(DbLocation aLocation)  {
		// Initial great-circle bearing from the bottom-left corner to the top-left corner, in
		// radians. cos(x-x2) equals cos(x2-x), so the formula is the standard one. If the top-left
		// corner lies due north, the numerator is 0 and the result is 0.
		double y = aLocation.getBLLatitude() * Math.PI/180.0;
		double x = aLocation.getBLLongitude()* Math.PI/180.0;
		double y2 = aLocation.getTLLatitude() * Math.PI/180.0;
		double x2 = aLocation.getTLLongitude()* Math.PI/180.0;

		double atan2= Math.atan2(Math.sin(x2-x)*Math.cos(y2), Math.cos(y)*Math.sin(y2)-Math.sin(y)*Math.cos(y2)*Math.cos(x-x2));
		// Shifts the bearing into [0, 2pi); for example, -pi/2 becomes 3pi/2.
		if (atan2<0)
			atan2=2*Math.PI+atan2;
		return atan2;
	}
	
	Handler mHandler;

	@Override
	public void onTagDiscovered(Tag tag) {
		/**
		 * intervallo minimo in millisecondi tra due letture di tag
		 */
		long tagMillisDelta = 2000;

		// A read is accepted only if more than 2001 ms have passed since the last read. Rejected
		// reads also refresh lastTagMillis, so reads at 0, 1500 and 3000 accept only the first:
		// 3000 is within 2001 of 1500. A tag held in place stays ignored until there is a
		// two-second gap.
		long tagActualMillis = System.currentTimeMillis();

		/**
		 * accetto il tag solo se sono passati circa 2 secondi dall'ultima lettura
		 */
		if(tagActualMillis > lastTagMillis + tagMillisDelta+1) {
			lastTagMillis = tagActualMillis;
		}else{
			lastTagMillis = tagActualMillis;
			return;
		}

		if (arrived) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vProgressBar.setVisibility(View.GONE)  ;
				}
			});
			return;
		}

        // The hex UID is the key into the navigation-tag table; a null result means the tag is not
        // registered.
        String tagUid = Utils.byteArrayToHex(tag.getId());

        DbNavigationTagDao navigationTagDao = App.getInstance().getDaoSession().getDbNavigationTagDao();

        DbNavigationTag navigationTag = navigationTagDao.queryBuilder().where(DbNavigationTagDao.Properties.TagUUId.eq(tagUid)).unique();

        if(navigationTag == null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FindTagActivity.this, getString(R.string.tagNotFound), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // A registered tag without coordinates cannot anchor the localizer, so it is rejected.
        if(navigationTag.getLatitude() == null || navigationTag.getLongitude() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FindTagActivity.this, getString(R.string.notNavigationTag), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        /**
         * mostra la freccia del compass
         */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCompass.setVisibility(View.VISIBLE);
			}
		});

        // The tag must belong to the target's floor. On a mismatch, navigation that is already
        // running is torn down and carPosition is cleared, so the next valid tag rebuilds the
        // local frame.
        if(!navigationTag.getDbLocationIdFK().equals(location.getParentIPSFloorId())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FindTagActivity.this, getString(R.string.gotoFlooor) + location.getDescription(), Toast.LENGTH_SHORT).show();
                }
            });

            if (carPosition != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCompass.switchBitmap(CompassView.Type.Scan);
                        message.setVisibility(View.GONE);
                        distance.setText("");
                    }
                });
                SelroLix.getIndoorLocalizer().unregisterListener(mListener);
                carPosition = null;
            }
            return;
        }

		// Only the first accepted tag fixes the frame. Later tags reseed the localizer's position
		// and attitude, but carPosition stays in that first frame.
		if (carPosition == null) {
			LTP ltp = new LTP(new LatLon(navigationTag.getLatitude(), navigationTag.getLongitude()));
			carPosition = ltp.convert(carLocation);
		}

		double heading;
		// A Floor target supplies its own corners. Any other type uses the Floor record with the
		// same ParentIPSFloorId.
		if(location.getIPSLocationType() == SelroLixLocationType.Floor)
			heading = getHeading(location);
		else {
			QueryBuilder<DbLocation> locationByParentId = locationDao.queryBuilder();
			locationByParentId.where(locationByParentId.and(DbLocationDao.Properties.ParentIPSFloorId.eq(location.getParentIPSFloorId()), DbLocationDao.Properties.IPSLocationType.eq(SelroLixLocationType.Floor.getValue())));

			heading = getHeading(locationByParentId.unique());
		}

		float[] values = getAttitude(heading, navigationTag.getOrientation().getValue(), true);

		// The listener is registered only after carPosition is set, because onLocationUpdate
		// dereferences it.
		SelroLix.getIndoorLocalizer().setAttitudeUpdateRate(500);
		SelroLix.getIndoorLocalizer().registerListener(mListener);
		SelroLix.getIndoorLocalizer().setKnownAttitude(values);
		SelroLix.getIndoorLocalizer().setKnownLocation(navigationTag.getLatitude(), navigationTag.getLongitude());

		Ndef ndef = Ndef.get(tag);
		// The cached NDEF message is read on the reader thread and handed to the UI thread inside
		// a final array.
		final NdefMessage[] array = { ndef != null ? ndef.getCachedNdefMessage() : null };
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkTagRead(tag, array);
			}
		});
	}

	/**
	 * Runs on the UI thread after a tag has been accepted. A MIFARE Classic tag, when the
	 * meta-data flag is off, a UID error or a null UID each shows a message and calls
	 * registerListener again.
	 */
	protected void checkTagRead(Tag tag, NdefMessage[] messages) {
		YouTouchNfcSearchTagHandler obj1_tagHandler = new YouTouchNfcSearchTagHandler();

		// Missing meta-data means MIFARE Classic mode is off.
		boolean tag_MifareClassicEnabledMode = App.getInstance().getMetaData().getBoolean("tag_MifareClassicEnabledMode", false);

		if (!tag_MifareClassicEnabledMode && NfcLib.verifyTechs(tag, NfcLib.TECH_MIFARE_CLASSIC)){
			ViewLib.showLongToast(getString(R.string.found_mifare_classic_tag));
			SelroLix.getIndoorLocalizer().registerListener(mListener);
			return;
		}

		String tagUid;
		try {
			tagUid = obj1_tagHandler.getTagUid(tag, messages);
		} catch (RuntimeException ee) {
			/**
			 * visualizzo un messaggio con l'errore che si è verificato
			 */
			SimpleBaseAlertDialog errorDialog = new SimpleBaseAlertDialog();
			errorDialog.setMessage(ee.getMessage());
			errorDialog.show(getSupportFragmentManager(), "");
			SelroLix.getIndoorLocalizer().registerListener(mListener);
			return;
		}

		if (tagUid == null) {
			ViewLib.showLongToast(getString(R.string.unknown_tag));
			SelroLix.getIndoorLocalizer().registerListener(mListener);
		}
	}	

	@Override
	public void onBackPressed() {
		// Detaches the listener before leaving, so localizer callbacks stop touching this
		// activity's views.
		SelroLix.getIndoorLocalizer().unregisterListener(mListener);
		super.onBackPressed();
	}
}
