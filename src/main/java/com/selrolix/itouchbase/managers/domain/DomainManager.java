package com.selrolix.itouchbase.managers.domain;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.database.DbDomainDao;
import com.selrolix.itouchbase.database.enums.TicketWorkflowType;
import com.selrolix.itouchbase.webapi.response.DeviceLoginResponse;
import com.selrolix.itouchbase.webapi.response.SummaryInformationResponse;

import java.util.List;

/**
 * Exposes static helper methods to interact with the Domain
 * information configured locally
 */
public class DomainManager
{
	private static final String DOMAIN_CACHE_KEY = "DomainManager.domain";
	/**
	 * Cached by clearDomain as a marker for a cleared domain; getDomain treats it the same as an
	 * empty cache entry.
	 */
	private static final Object NULL_DOMAIN = new Object();
	/**
	 * Held only in this static field, not written to the database by these setters.
	 */
	private static String lastDevicePIN;
	private static SummaryInformationResponse summaryInformation;
	
	public static SummaryInformationResponse getSummaryInformationResponse(){
	    return DomainManager.summaryInformation;
	}
	
	public static void setSummaryInformationResponse(SummaryInformationResponse summaryInformation){
	    DomainManager.summaryInformation = summaryInformation;
	}
	
	/**
	 * Remove the Domain information from the
	 * cache and from the database
	 */
	public static void clearDomain()
	{
		DbDomainDao domainDao = ((App)App.getInstance()).getDaoSession().getDbDomainDao();
		
		List<DbDomain> domains = domainDao.loadAll();
		
		for (DbDomain dbDomain : domains)
		{
			domainDao.delete(dbDomain);
		}
		
		App.getInstance().setCacheObject(DOMAIN_CACHE_KEY, NULL_DOMAIN);
	}
	
	/**
	 * @return The currently configured Domain 
	 * or null if no DbDomain record is stored in the database
	 */
	public static synchronized DbDomain getDomain()
	{
		Object domain = App.getInstance().getCacheObject(DOMAIN_CACHE_KEY);
		
		// Either the marker or an empty entry triggers a database read. A null result is never
		// cached, so while no domain is stored, every call reads the database again.
		if (domain == NULL_DOMAIN || domain == null)
		{
			domain = loadFromDatabase();
			
			if (domain != null)
			{
				App.getInstance().setCacheObject(DOMAIN_CACHE_KEY, domain);
			}
		}
		
		return (DbDomain)domain;
	}
	
	public static void setLastDevicePIN(String pin)
	{
		lastDevicePIN = pin;
	}
	
	public static String getLastDevicePIN()
	{
		return lastDevicePIN;
	}
	
	/**
	 * @return true when a Domain record is not present in the
	 * database
	 */
	public static boolean isDeviceActivationRequired()
	{
		return getDomain() == null;
	}

	/**
	 * Load the Domain information from the database, if present
	 * @return the Domain if the database contains it, null otherwise
	 */
	private static DbDomain loadFromDatabase()
	{
		List<DbDomain> domains = ((App)App.getInstance()).getDaoSession().getDbDomainDao().loadAll();
		
		// When several records exist, the first one returned by loadAll is used.
		if (domains != null && domains.size() > 0)
			return domains.get(0);
		
		return null;
	}

	/**
	 * Create or update the Domain instance in the database, with
	 * the values carried by the given DeviceLoginResponse
	 * @param deviceLoginResponse The service response for the login operation
	 * @param devicePIN The device PIN
	 */
	public static void createOrUpdateDomain(DeviceLoginResponse deviceLoginResponse, String devicePIN)
	{
		DbDomainDao dbDomainDao = ((App) App.getInstance()).getDaoSession().getDbDomainDao();
		List<DbDomain> domains = dbDomainDao.loadAll();

		DbDomain dbDomain = null;

		// When exactly one stored record has a client login type, that type is kept. Otherwise the
		// client login type is set to the server login type.
		if (domains.size() == 1 && domains.get(0).getClientLoginType() != null)
		{
			dbDomain = new DbDomain(
					null,
					Long.valueOf(deviceLoginResponse.organizationOId),
					deviceLoginResponse.organizationGuid,
					deviceLoginResponse.organizationCode,
					deviceLoginResponse.organizationDescription,
					Long.valueOf(deviceLoginResponse.contractorOId),
					deviceLoginResponse.contractorDescription,
					deviceLoginResponse.deviceId,
					deviceLoginResponse.securitySalt,
					deviceLoginResponse.gcmSenderId,
					deviceLoginResponse.tagLockingMode,
					deviceLoginResponse.loginType,
					domains.get(0).getClientLoginType(),
					devicePIN, 
					deviceLoginResponse.tagLocalizationEnabled,
					deviceLoginResponse.changeLoginTypeEnabled, 
					deviceLoginResponse.mobileMapsEnabled,
					deviceLoginResponse.taskTypeTicketForTicketGenericMandatory,
					TicketWorkflowType.forValue(deviceLoginResponse.ticketWorkflowType.getValue()));
		}
		else
		{
			dbDomain = new DbDomain(
					null,
					Long.valueOf(deviceLoginResponse.organizationOId),
					deviceLoginResponse.organizationGuid,
					deviceLoginResponse.organizationCode,
					deviceLoginResponse.organizationDescription,
					Long.valueOf(deviceLoginResponse.contractorOId),
					deviceLoginResponse.contractorDescription,
					deviceLoginResponse.deviceId,
					deviceLoginResponse.securitySalt,
					deviceLoginResponse.gcmSenderId,
					deviceLoginResponse.tagLockingMode,
					deviceLoginResponse.loginType,
					deviceLoginResponse.loginType,
					devicePIN, 
					deviceLoginResponse.tagLocalizationEnabled,
					deviceLoginResponse.changeLoginTypeEnabled, 
					deviceLoginResponse.mobileMapsEnabled, 
					deviceLoginResponse.taskTypeTicketForTicketGenericMandatory, 
					TicketWorkflowType.forValue(deviceLoginResponse.ticketWorkflowType.getValue()));
		}

		// The old records are read above before this delete, so their client login type can be
		// carried over. Clearing also leaves the marker in the cache, so the next getDomain loads
		// the inserted record.
		clearDomain();
		dbDomainDao.insert(dbDomain);
	}
}
