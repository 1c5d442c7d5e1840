/*
 * Converts location records between the web API's JSDbLocation form and the local DbLocation
 * entity, and stores them through the inherited BaseEx methods. insertOrReplace builds an entity
 * with a null local id and the caller's ids for parent location, location definition and IPS
 * floor, then hands it to the inherited insertOrReplace. The reverse build loads the parent
 * location and parent floor through the dao so their server ids can be copied into the JSON. One
 * instance is kept in a static field and created on the first getInstance call.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbLocation;

public class DbLocationEx extends BaseEx<DbLocation, DbLocationDao>
{

    /**
     * Shared instance returned by getInstance, created on first use.
     */
    private static DbLocationEx instance = null;

    public static DbLocationEx getInstance()
    {
        if (instance == null)
            instance = new DbLocationEx();


        return instance;
    }

    public DbLocationEx()
    {
        super(App.getInstance(), DbLocationDao.Properties.ServerOId, DbLocation.class);

    }

    /**
     * The trailing ids travel as params in this order, which buildCore reads by index: 0 parent
     * location, 1 location definition, 2 IPS floor.
     */
    public DbLocation build(JSDbLocation site, Long id, Long parentLocationId, Long locationDefinitionId, Long ipsFloorId)
    {
        return buildCore(site, id, parentLocationId, locationDefinitionId, ipsFloorId);
    }

    @Override
    public IJSDbDeserialized build(DbLocation fromDb)
    {
        JSDbLocation json = new JSDbLocation();

        //parent location
        DbLocation parentLocation = dao.load(fromDb.getParentLocationIdFK());
        // Both related locations are loaded by local key; when a load finds nothing, the matching
        // parent server id in the JSON stays unset.
        DbLocation parentIpsFloor = dao.load(fromDb.getParentIPSFloorId());

        json.code = fromDb.getCode();
        json.description = fromDb.getDescription();
        json.serverOId = fromDb.getServerOId();
        json.tlLatitude = fromDb.getTLLatitude();
        json.tlLongitude = fromDb.getTLLongitude();
        json.brLatitude = fromDb.getBRLatitude(); //bottom right lat
        json.brLongitude = fromDb.getBRLongitude(); //bottom right lon
        json.blLatitude = fromDb.getBLLatitude(); //bottom left lat
        json.blLongitude = fromDb.getBLLongitude(); //bottom left lon
        json.ipsLocationType = fromDb.getIPSLocationType();
        if (parentIpsFloor != null)
            json.parentIPSFloorServerOId = parentIpsFloor.getServerOId();
        if (parentLocation != null)
        {
            // The loaded parentLocation only serves as a presence check; the server id itself
            // comes from the entity's relation getter.
            json.parentServerOId = fromDb.getParentLocation().getServerOId();
        }
        json.locationDefinitionServerOId = fromDb.getLocationDefinition().getServerOId();
        json.ipsFloorHasMap = fromDb.getIpsFloorHasMap();
        json.ipsMapVersion = fromDb.getIpsMapVersion();
        json.ipsPublicId = fromDb.getIpsPublicId();

        return json;
    }

    @Override
    protected DbLocation buildCore(IJSDbDeserialized fromjson, Long id, Object... params)
    {
        JSDbLocation json = (JSDbLocation) fromjson;

        // Arguments follow the DbLocation constructor order; params[0] goes right after the IPS
        // location type, while params[1] and params[2] fill the last two slots.
        DbLocation newDbLoc = new DbLocation(
                id,
                json.code,
                json.description,
                json.serverOId,
                json.tlLatitude,
                json.tlLongitude,
                json.brLatitude, //bottom right lat
                json.brLongitude, //bottom right long
                json.blLatitude, //bottom left lat,
                json.blLongitude, //bottom left long,
                json.ipsLocationType,
                (Long) params[0],
                json.ipsFloorHasMap,
                null,
                json.ipsMapVersion,
                json.ipsPublicId,
                (Long) params[1],
                (Long) params[2]

        );

        return newDbLoc;

    }

    public DbLocation insertOrReplace(JSDbLocation json, Long parentLocationId, Long locationDefinitionId, Long ipsFloorId)
    {
        // The entity gets a null local id here; the inherited insertOrReplace(DbLocation) stores
        // it and returns the result.
        DbLocation fromJsonObject = build(json, null, parentLocationId, locationDefinitionId, ipsFloorId);

        return insertOrReplace(fromJsonObject);
    }

    @Override
    public boolean deleteDeep(DbLocation object)
    {
        // Returns false and removes nothing.
        return false;
    }
}
