/*
 * Maps the sensor base's mask, mode, option and level hooks onto numbered native parameter slots:
 * masks are read from slots 1 and 2, modes are written to slots 3 and 4, and option and level are
 * written to slots 1 and 2.
 */
package com.selrolix;

import android.content.Context;

final class FloorBinding extends SensorBase{
                                public FloorBinding(Context context){
                                    this.context=context;

                                }

				@Override
				final int readMask() {
					return SelroLixCore.jniGetParameter((short) 1);
				}

				@Override
				final void applyMode(int n) {
					SelroLixCore.jniSetParameter((short) 3, n);
				}

				@Override
				final int readExtraMask() {
					return SelroLixCore.jniGetParameter((short) 2);
				}

				@Override
				final void applyExtraMode(int n) {
					SelroLixCore.jniSetParameter((short) 4, n);
				}

				@Override
				final void setFloorId(String floorId) {
					super.setFloorId(floorId);
					// The floor's level is pushed as the option only when applyHexConfig accepts
					// the id and the building cache holds that floor.
					if (applyHexConfig(floorId)) {
						Floor floor = CachedBuildingManager.floorsById.get(floorId);
						if (floor != null) {
							applyOption(floor.getLevel());
						}
					}
				}

				@Override
				final void applyOption(int n) {
					SelroLixCore.jniSetParameter((short) 1, n);
				}

				@Override
				final void applyLevel(int n) {
					SelroLixCore.jniSetParameter((short) 2, n);
				}
			}
