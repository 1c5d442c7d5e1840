/*
 * Turns native indoor callbacks into state on the shared IndoorLocalizerImpl and into events on
 * its internalListener. onDirection stores the latest directions and route. The next onPosition
 * attaches them to the IndoorLocation it builds and then clears them, so each directions object
 * rides on one position update. onFloorChange sets floorChangePending, so the onReady that follows
 * is swallowed instead of reporting registration complete. When bit 2 of the info manager's flags
 * is set, floor ids and positions are also written to LocalizationSdk.session from connectAsync
 * callbacks.
 */
package com.selrolix;

final class IndoorEventHandler implements SelroLixCore.IndoorListener
{
    private IndoorLocalizerImpl localizer;

    IndoorEventHandler(IndoorLocalizerImpl indoorLocalizer)
    {
        localizer = indoorLocalizer;
    }

    @Override
    public final void onDirection(int status, int ramp, float x, float y, float iconX, float iconY, float nodeX, float nodeY)
    {
        RouteResultBuilder rrb;
        // Status 2 pulls the guidance route from native code into a builder and keeps only the
        // first available route. Status 3 clears the route, and any other status keeps the
        // previous one.
        if(status == 2)
        {
            rrb = new RouteResultBuilder();
            SelroLixCore.jniGetGuidanceRoute(rrb);
            if(rrb.result == null || rrb.result.availableRoutes.isEmpty())
            {
                localizer.route = null;
            }
            else
            {
                localizer.route = rrb.result.availableRoutes.iterator().next();
            }

        }
        else if(status == 3)
        {
            localizer.route = null;
        }

        // The int status is narrowed to a byte, and the current route, possibly null, is attached.
        // The result is also copied onto currentLocation, so a location already handed out sees
        // the new directions.
        localizer.directions = new IndoorDirections((byte)status, ramp, x, y, iconX, iconY, nodeX, nodeY, localizer.route);
        if(localizer.currentLocation != null)
        {
            localizer.currentLocation.directions = localizer.directions;
        }

    }

    @Override
    public final void onFloorChange(int floorIndex)
    {
        // The call is ignored when no building is loaded or floorIndex is past the last floor.
        if(localizer.building != null && floorIndex < localizer.building.getFloors().length)
        {
            // Marks the next onReady as belonging to this floor change rather than to
            // registration.
            localizer.floorChangePending = true;
            localizer.floorIndex = floorIndex;
            Floor floor = localizer.building.getFloors()[floorIndex];
            localizer.internalListener.onFloorChanged(floor);
            final SensorBase sensors = LocalizationSdk.getInfoManager();
            final String id = floor.getId();
            // The floor id is sent only after the session connects, and sendHexParam parses it as
            // hex; an id that is not hex sets sensors.failed.
            if((sensors.flags & 2) != 0)
            {
                LocalizationSdk.session.connectAsync(false, new ServerConnection.ResponseCallback()
                {

                    @Override
                    public final void onResponse(int n, Object object)
                    {
                        sensors.sendHexParam(id);
                    }
                });
            }

        }

    }

    @Override
    public final void onPosition(int floorIndex, float x, float y, double latitude, double longitude, byte status, float accuracy, int source)
    {
        IndoorLocation il = new IndoorLocation();
        il.x = x;
        il.y = y;
        il.status = status;
        il.accuracy = accuracy;
        il.source = source;
        il.directions = localizer.directions;
        il.floorIndex = floorIndex;
        il.coordinates = new double[]{latitude, longitude};
        // The floor is looked up in the cached map under localizer.buildingId, and the building's
        // first floor is used if that finds nothing. floorIndex is stored on the location but
        // plays no part in this choice.
        String floorId = null;
        if(CachedBuildingManager.floorsById != null)
        {
            il.floor = CachedBuildingManager.floorsById.get(localizer.buildingId);
            if(il.floor != null)
            {
                floorId = il.floor.getId();
            }
        }

        if(il.floor == null && localizer.building != null && localizer.building.getFloors().length > 0)
        {
            il.floor = localizer.building.getFloors()[0];
            floorId = il.floor.getId();
        }

        TrackWriter.track(latitude, longitude, (localizer.building != null ? localizer.building.getId() : null), floorId, null);
        localizer.internalListener.onLocationUpdate(il);
        final SensorBase sensors = LocalizationSdk.getInfoManager();
        // A pending failure also triggers the callback, so the stored floor id is applied again
        // before the next position write.
        if((sensors.flags & 2) != 0 || sensors.failed)
        {
            LocalizationSdk.session.connectAsync(false, new ServerConnection.ResponseCallback()
            {
                @Override
                public final void onResponse(int n, Object response)
                {
                    try
                    {
                        if(sensors.failed)
                        {
                            sensors.setFloorId(sensors.floorId);
                        }

                        if((sensors.flags & 2) != 0)
                        {
                            LocalizationSdk.session.outputStream.writeByte(0x63);
                            LocalizationSdk.session.outputStream.writeFloat(x);
                            LocalizationSdk.session.outputStream.writeFloat(y);
                            // Accuracy is sent as tenths in a short, e.g. 3.27 becomes 32.
                            LocalizationSdk.session.outputStream.writeShort((short)(accuracy * 10.0f));
                            LocalizationSdk.session.outputStream.writeByte(status);
                        }

                    }
                    catch(Exception e)
                    {
                        // Leaves failed set, so the next position update retries through
                        // setFloorId.
                        sensors.failed = true;
                    }
                }
            });
        }
        // This one update consumes the directions; later positions carry null until onDirection
        // runs again.
        localizer.directions = null;
    }

    @Override
    public final void onReady()
    {
        // Consumes the flag set by onFloorChange, so registration complete is reported only for a
        // ready event that no floor change came before.
        if(!localizer.floorChangePending)
        {
            localizer.internalListener.onRegistrationComplete();
        }
        else
        {
            localizer.floorChangePending = false;
        }
    }
}
