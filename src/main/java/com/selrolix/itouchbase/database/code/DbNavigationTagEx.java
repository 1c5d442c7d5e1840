/*
 * Maps navigation tags between JSDbNavigationTag payloads and DbNavigationTag entities and stores
 * them through BaseEx. insertOrReplace loads the owning location through DbLocationEx's dao to get
 * its local id, then builds the tag with that id plus the passed location key and delegates to the
 * inherited insertOrReplace. The reverse build takes the location's server id from the tag's
 * location relation. One instance is kept in a static field and created on the first getInstance
 * call.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.database.DbNavigationTag;
import com.selrolix.itouchbase.database.DbNavigationTagDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbNavigationTag;

public class DbNavigationTagEx extends BaseEx<DbNavigationTag, DbNavigationTagDao>
{

    private static DbNavigationTagEx instance = null;

    public static DbNavigationTagEx getInstance()
    {
        if (instance == null)
            instance = new DbNavigationTagEx();


        return instance;
    }

    public DbNavigationTagEx()
    {
        super(App.getInstance(), DbNavigationTagDao.Properties.ServerOId, DbNavigationTag.class);

    }

    /**
     * params order, read by index in buildCore: 0 local location id, 1 location server id; both
     * fill the last two constructor slots.
     */
    public DbNavigationTag build(JSDbNavigationTag site, Long id, Long locationId, Long serverLocationServerOId)
    {
        return buildCore(site, id, locationId, serverLocationServerOId);
    }

    @Override
    public JSDbNavigationTag build(DbNavigationTag fromDb)
    {
        JSDbNavigationTag json = new JSDbNavigationTag();

        json.serverOId = fromDb.getServerOId();
        json.tagUUID = fromDb.getTagUUId();
        json.locationServerOId = fromDb.getLocation().getServerOId();
        json.latitude = fromDb.getLatitude();
        json.longitude = fromDb.getLongitude();
        json.orientation = fromDb.getOrientation();


        return json;
    }

    @Override
    protected DbNavigationTag buildCore(IJSDbDeserialized fromjson, Long id, Object... params)
    {
        JSDbNavigationTag json = (JSDbNavigationTag) fromjson;

        DbNavigationTag newDbObj = new DbNavigationTag(
                id,
                json.serverOId,
                json.tagUUID,
                json.latitude,
                json.longitude,
                json.orientation,
                (Long) params[0],
                (Long) params[1]
        );

        return newDbObj;

    }

    public DbNavigationTag insertOrReplace(JSDbNavigationTag json, Long locationOId)
    {


        // Stays null when no key is given or no location matches; the tag is still built and
        // stored without a local location id.
        Long locationId = null;

        //resolve the related location's id
        if (locationOId != null)
        {

            // DAO load looks up by primary key, so locationOId is used as the location's row key
            // in this lookup.
            DbLocation relatedLocation = (DbLocation) ((DbLocationDao) DbLocationEx.getInstance().getDao()).load(locationOId);
            if (relatedLocation != null)
            {
                locationId = relatedLocation.getId();
            }
        }

        // The same locationOId is passed again as the second param, so it is stored alongside the
        // resolved local id.
        DbNavigationTag fromJsonObject = build(json,
                null,
                locationId,
                locationOId
        );

        return insertOrReplace(fromJsonObject);
    }

    @Override
    public boolean deleteDeep(DbNavigationTag object)
    {
        // Returns false and removes nothing.
        return false;
    }

}
