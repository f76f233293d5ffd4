/*
 * Runs the server's startup maintenance and batches many remote service calls into single
 * composite requests. afterStartup runs as the SERVICE user inside a fake request. It drops filter
 * roots, decides whether the metadata index needs a rebuild, runs chained post-upgrade tasks and
 * merges CSS. Most other public methods build ClientRemoteInvoker objects, run them one after
 * another through executeInvoker on the RMI module's services, and return them in call order with
 * results filled in, so later calls can use earlier results. The framework reference must be
 * injected through setFramework first, since executeInvoker and the index rebuild both read it.
 */
package quararix.composite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import quararix.CommonConfiguration;
import quararix.QuararixException;
import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ImportResourceItem;
import quararix.catalogtree.ResourceTreeNode;
import quararix.complexreport.report.CellElement;
import quararix.composite.postupgrade.PostTask;
import quararix.composite.postupgrade.PostTaskWrapper;
import quararix.config.SystemConfigService;
import quararix.connectionpool.ConnectionPool;
import quararix.decisionpanel.dashboard.ClientDashboardBean;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.export.ParamBo;
import quararix.decisionpanel.portal.IPageParam;
import quararix.decisionpanel.portal.IUserStyleConfig;
import quararix.decisionpanel.portal.PageBO;
import quararix.extension.Extension;
import quararix.extension.ExtensionManager;
import quararix.fake.FakeHttpRequest;
import quararix.fake.FakeHttpResponse;
import quararix.fake.FakeHttpSession;
import quararix.fake.FakeServletContext;
import quararix.framework.FrameworkConfiguration;
import quararix.framework.IFramework;
import quararix.framework.IFrameworkAware;
import quararix.framework.IFrameworkListener;
import quararix.framework.rmi.ClientService;
import quararix.framework.rmi.RMIModule;
import quararix.freequery.client.config.ConfigClientService;
import quararix.freequery.client.simplereport.ClientReportBean;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.config.ConfigService;
import quararix.freequery.managereport.ManageReportService;
import quararix.freequery.managereport.metric.Param;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.querydata.store.DBSQLResultStore;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.freequery.report.SimpleReportBean;
import quararix.freequery.repository.BusinessObject;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.freequery.util.SysParams;
import quararix.index.IndexStatus;
import quararix.loader.ConfigurationBuilder;
import quararix.metadata.IMetadataModule;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.olap.client.OlapQueryBean;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.ParameterBean;
import quararix.param.ParameterPanelService;
import quararix.pool.BaseQuararixKeyedPoolableObjectFactory;
import quararix.pool.BusinessViewBOPool;
import quararix.pool.DBSQLResultStorePool;
import quararix.pool.ExecutedReportPool;
import quararix.pool.ExecutedReportPoolFactory;
import quararix.pool.FixedReportPool;
import quararix.pool.FixedReportPoolFactory;
import quararix.repository.DAOErrorCode;
import quararix.repository.DAOModule;
import quararix.repository.ISimplePostTask;
import quararix.repository.SystemConfig;
import quararix.state.StateModule;
import quararix.systemchecker.IChecker;
import quararix.user.IFunction;
import quararix.user.IUser;
import quararix.usermanager.UserManagerErrorCode;
import quararix.usermanager.UserManagerModule;
import quararix.util.CatalogElementType;
import quararix.util.CommonErrorCode;
import quararix.util.CssUtil;
import quararix.util.StringUtil;

/**
 * Singleton reached through getInstance. It also keeps two ordered registries of system checkers
 * keyed by checker id.
 */
public class CompositeModule implements ICompositeModule, IFrameworkAware, IFrameworkListener {
	private static final Logger log = Logger.getLogger(CompositeModule.class);
	
	/**
	 * The sole instance, created eagerly when the class loads; the protected constructor leaves
	 * subclassing as the only other way to build one.
	 */
	private static CompositeModule compositeModule = new CompositeModule();

	/**
	 * Checkers in registration order. The LinkedHashMap keeps that order, and registering a
	 * checker whose id is already present replaces the value but keeps the first position.
	 */
	private Map<String, IChecker> checkItems = new LinkedHashMap<String, IChecker>();
	/**
	 * Second registry with the same keying and ordering rules as checkItems, filled only through
	 * addXCheckItem.
	 */
	private Map<String, IChecker> xcheckItems = new LinkedHashMap<String, IChecker>();
	/**
	 * Injected by setFramework. executeInvoker and the background index rebuild read it, so it
	 * must be set before afterStartup or any composite call.
	 */
	IFramework framework;
	/**
	 * Returns the live map rather than a copy, so callers see and can change the registry
	 * directly.
	 */
	public Map<String, IChecker> getCheckItems() {
		return checkItems;
	}

	public Map<String, IChecker> getXCheckItems() {
		return xcheckItems;
	}

	/**
	 * Keys by item.getId(), so a later item with the same id replaces the earlier one.
	 */
	public void addCheckItem(IChecker item) {
		checkItems.put(item.getId(), item);
	}
	
	public void addXCheckItem(IChecker item) {
		xcheckItems.put(item.getId(), item);
	}
	
	protected CompositeModule()
	{
	}

	public static CompositeModule getInstance(){
		return compositeModule;
	}

	/**
	 * Runs startup work as the SERVICE user. The finally block at the end restores the user that
	 * was current before the call, rolls back anything left open, and ends the request if this
	 * method started it.
	 */
	public void afterStartup()
	{
		final StateModule stateModule = StateModule.getInstance();
		boolean startRequest = false;
		// With no active request, a fake one is started so that the user, system id and DAO calls
		// have a request context; startRequest records that this method owns it and must end it.
		if (stateModule.getRequest() == null) {
			stateModule.doStartRequest(new FakeHttpRequest());
			startRequest = true;
		}
		// fall back to the default system id when none is set
		if (stateModule.getSystemId() == null) {
			stateModule.setSystemId("DEFAULT_SYS");
		}
		final IUser currUser = stateModule.getCurrentUser();
		// The SERVICE account must exist; otherwise startup stops here with NOT_EXIST_USER.
		final IUser serviceUser = UserManagerModule.getInstance().getUserById("SERVICE");
		if(serviceUser == null)
			throw new QuararixException(UserManagerErrorCode.NOT_EXIST_USER).setDetail("SERVICE");
		stateModule.setCurrentUser(serviceUser);
		try
		{
			// Loads the resource tree roots through a named query that takes no arguments;
			// matching roots are removed through CatalogTreeModule.
			List<ResourceTreeNode> roots = DAOModule.getInstance().findByNamedQuery(
					"ResourceTreeNode.getRoots", new Object[0]);
			// 倒序找到过滤器根节点，删除过滤器
			for (int i = roots.size() - 1; i >= 0; i--) {
				ResourceTreeNode root = roots.get(i);
				if (CatalogElementType.FILTERS.name().equals(root.getType())) {
					CatalogTreeModule.getInstance().deleteCatalogElement(root.getId());
				}
			}
			boolean needRebuildIndex = false;
			IMetadataModule metadataModule = FreeQueryModule.getInstance().getMetadataModule();
			// INVALID is kept if the try block throws before getIndexStatus returns, which turns
			// off both the version check and the rebuild below.
			IndexStatus indexStatus = IndexStatus.INVALID;
			try {
				metadataModule.refreshDisableIndexFromConfigFile();
				String url = ConfigClientService.getInstance().getConfigValue(
						SysParams.INDEX_SERVER_URL);
				metadataModule.setIndexServerUrl(url);
				indexStatus = metadataModule.getIndexStatus();
				// An EMPTY index is rebuilt outright, without comparing versions.
				needRebuildIndex = (indexStatus == IndexStatus.EMPTY);
			} catch (QuararixException ex) {
				// A failure here is only logged, so startup goes on without an index decision.
				log.error("setIndexServerUrl fail.", ex);
			}
			// Because EMPTY has already set the flag above, in practice this branch runs only for
			// an AVAILABLE index. It compares the version stored in the index documents with the
			// one in the repository.
			if (!needRebuildIndex && (indexStatus == IndexStatus.EMPTY || indexStatus == IndexStatus.AVAILABLE)) {
				long docVersion = metadataModule.getDocIndexVersion();
				// -1 counts as no version in the index documents and forces a rebuild. Otherwise,
				// a doc version of 5 against a repository version of 7 also forces one, while 7
				// against 7 leaves the index alone.
				if (docVersion == -1) {
					needRebuildIndex = true;
					log.debug(StringUtil.getLanguageValue("Indexversioninformationisempty"));
				} else {
					long dbVersion = metadataModule.getDBIndexVersion();
					needRebuildIndex = docVersion != dbVersion;
					if (needRebuildIndex) {
						log.debug(StringUtil.getLanguageValue("Theindexversionisnotconsistentwithrepository"));
					}
				}
			}
			
			Locale currLocale = CommonConfiguration.getInstance().getLocale();
			// Builds a lookup from each Chinese resource text to the same key's text in the server
			// locale. It runs only when no map exists yet and the locale object is not
			// Locale.CHINA. The map lives only while the post-upgrade tasks below run.
			if(ImportResourceItem.pathTranslateMap == null && currLocale != Locale.CHINA){
				ImportResourceItem.pathTranslateMap = new HashMap<String, String>();
				try {
					ResourceBundle chinaBundle = StringUtil.getLanguageResourceBundle(Locale.CHINA);
					ResourceBundle currentBundle = StringUtil.getLanguageResourceBundle(currLocale);
					// Keys with empty Chinese text are skipped. When two keys share the same
					// Chinese text, the later key's translation overwrites the earlier one.
					for (String key : chinaBundle.keySet()) {
						String cn = null;
						try {
							cn = chinaBundle.getString(key);
						} catch (MissingResourceException e) {
							// A key missing from either bundle is logged with its locale and
							// rethrown, which aborts startup.
							log.warn("MissingResource: Locale=" + Locale.CHINA.toString() + ", key=" + key);
							throw e;
						}
						if (!StringUtil.isNullOrEmpty(cn)) {
							String curr = null;
							try {
								curr = currentBundle.getString(key);
							} catch (MissingResourceException e) {
								log.warn("MissingResource: Locale=" + currLocale.toString() + ", key=" + key);
								throw e;
							}
							ImportResourceItem.pathTranslateMap.put(cn, curr);
						}
					}
				} catch (IOException e) {
					// An IOException from loading a bundle is wrapped as UNKOWN_ERROR.
					throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
				}
			}
			// Post-upgrade tasks run only with a valid license, in this order: the composite
			// package with this class's loader, then each child module of each extension with that
			// extension's loader, then every module listed in ISimplePostTask.modules.
			if (FrameworkConfiguration.getInstance().isExistsValidLicense()) {
				doPostUpgrade("quararix.composite.postupgrade", getClass().getClassLoader());
				List<Extension> exts = ExtensionManager.getInstance().getExtensions();
				if (exts != null) {
					for (Extension ext : exts) {
						Set<String> modules = ext.getChildModuleNames();
						if (modules != null) {
							for (String name : modules) {
								doPostUpgrade(name + ".postupgrade", ext.getClassLoader());
							}
						}
					}
				}
				for (String name : ISimplePostTask.modules) {
					doPostUpgrade(name + ".postupgrade", getClass().getClassLoader());
				}
			}
			// Reset even when the map was built by an earlier run, so it does not outlive startup.
			ImportResourceItem.pathTranslateMap = null;
			// The CSS merge writes to an in-memory response that is never read. A fake session
			// first receives the framework's servlet context.
			FakeHttpResponse response = new FakeHttpResponse(new ByteArrayOutputStream());
			try
			{
				HttpServletRequest req = stateModule.getRequest();
				HttpSession session = req.getSession();
				if(session instanceof FakeHttpSession){
					((FakeHttpSession)session).setServletContext(FrameworkConfiguration.getInstance().getContext());
				}
				CssUtil.merge(stateModule.getRequest(),response);
			}catch(Exception e)
			{
				// A failed CSS merge is logged and does not stop startup.
				log.error(e.getMessage(),e);
			}
			// The flag is recorded on the metadata module first. The rebuild runs at once if the
			// server has finished starting; otherwise a background thread waits for it.
			if (needRebuildIndex) {
				log.debug(StringUtil.getLanguageValue("Theindexwillautomaticallyrebuild"));
				metadataModule.setNeedRebuildAllIndexAfterStartup(true);
				if (framework.isServerStartupSucceed()) {
					metadataModule.rebuildAllIndex();
				} else {
					// wait until quararix server startup succeed
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Polls every 2000 ms until startup succeeds; the loop exits only
							// through the return after the rebuild.
							while (true) {
								if (framework.isServerStartupSucceed()) {
									// The outer request may already have been ended by
									// afterStartup's finally block, so the thread sets up its own
									// fake request, session, servlet context, system id and
									// SERVICE user before rebuilding.
									FakeHttpSession se = new FakeHttpSession();
									se.setServletContext(new FakeServletContext());
									FakeHttpRequest request = new FakeHttpRequest(
											se);
									stateModule.doStartRequest(request);
									stateModule
											.setSystemId("DEFAULT_SYS");
									stateModule.setCurrentUser(serviceUser);
									try {
										// The rebuild is committed here. The finally resets the
										// user to the one captured before afterStartup switched to
										// SERVICE, even if the rebuild throws.
										metadataModule.rebuildAllIndex();
										DAOModule.getInstance().doCommit();
									} finally {
										stateModule.setCurrentUser(currUser);
									}
									return;
								}
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									// An interrupt is only logged, and the loop keeps polling.
									log.debug(e.getMessage(), e);
								}
							}
						}
					}, "rebuild all index").start();
				}
			}
			// Commits all startup changes made above. The finally block still rolls back, restores
			// the user and ends an owned request, whether this commit was reached or an exception
			// came first.
			DAOModule.getInstance().doCommit();
		}
		finally
		{
			stateModule.setCurrentUser(currUser);
			DAOModule.getInstance().doRollback();
			if (startRequest) {
				stateModule.doEndRequest(stateModule.getRequest());
			}
		}
	}
	
	/**
	 * Runs a chain of upgrade task classes for one package, where the package's stored system
	 * config value names the version it has reached. For example, a stored value of "2.1" loads
	 * class <package>.PostTask_2_1, and with no stored value the chain starts at
	 * <package>.PostTask_New. After each successful task the new version is saved and committed
	 * and the next class name is derived from it, so the chain ends when no class exists for the
	 * current version.
	 */
	private void doPostUpgrade(String packageName, ClassLoader classLoader) {
		SystemConfig config = SystemConfigService.getInstance().getSystemConfig(packageName);
		String version = null;
		boolean isNew = false;
		if(config == null){
			isNew = true;
			version = packageName + ".PostTask_New";
		}else{
			version = packageName + ".PostTask_" + config.getValue().replace('.', '_');
		}
		
		try {
			while(true){
				// Needs a public no-argument constructor. A PostTask runs as is; an
				// ISimplePostTask is adapted through PostTaskWrapper.
				Object instance = classLoader.loadClass(version).newInstance();
				PostTask task = null;
				if(instance instanceof PostTask)
					task = (PostTask)instance;
				else if(instance instanceof ISimplePostTask)
					task = new PostTaskWrapper((ISimplePostTask)instance);
				
				// The first successful step creates the config row for a new package, and every
				// later step updates it. Each step is committed before the next class is loaded.
				if(task.doUpgrade()){
					log.info("Upgrade post task from " + version + " to " + task.getNewVersion());
					version = task.getNewVersion();
					if(isNew){
						isNew = false;
						SystemConfigService.getInstance().createSystemConfig(packageName, version, null);
					}else{
						SystemConfigService.getInstance().updateSystemConfig(packageName, version, null);
					}
					DAOModule.getInstance().doCommit();
					// For example, a new version of "2.2" makes the next class name
					// <package>.PostTask_2_2.
					version = packageName + ".PostTask_" + version.replace('.', '_');
				}
				else{
					// A task that reports failure stops the whole chain with UPGRADE_FAIL, which
					// propagates out of afterStartup.
					throw new QuararixException(DAOErrorCode.UPGRADE_FAIL).setDetail("Upgrade fail from " + version + " to " + task.getNewVersion() + " fail.");
				}
			}
		} catch (InstantiationException e) {
			// A task class that cannot be instantiated or accessed is an upgrade failure, unlike a
			// missing class, which ends the chain normally.
			throw new QuararixException(DAOErrorCode.UPGRADE_FAIL, e);
		} catch (IllegalAccessException e) {
			throw new QuararixException(DAOErrorCode.UPGRADE_FAIL, e);
		} catch (ClassNotFoundException e) {
			// no further post task for this version
		}
	}
	
	/**
	 * Returns null rather than a list of invokers.
	 */
	@Override
	public List<ClientRemoteInvoker> openBizQuery(String bizQueryId) {
		return null;
	}
	
	/**
	 * Logs in and gathers the startup data a client needs in one round trip. The first entry is
	 * the license check, then the isLogged or login result; if that result is false, only these
	 * two entries come back. After a successful login 15 more calls follow, for 17 entries in all,
	 * or 18 when password is null, since that adds setSessionAttribute marking the session as a pc
	 * client.
	 */
	public List<ClientRemoteInvoker> compositeLogin(String userName,String password) {
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CommonService", "checkLicenseExpiration", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "isLogged", new String[] { }));
		// The login call is skipped when the session is already logged in, so the second entry is
		// then the isLogged invoker, holding true.
		if(!(Boolean)invoker.result)
			invoker = executeInvoker(new ClientRemoteInvoker(
					"UserService", "login", new String[] { userName,password}));
		ret.add(invoker);
		if(!(Boolean)invoker.result)
			return ret;
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "getMyAccountInfo", new String[] { }));
		ret.add(invoker);
		// userId stays null if getMyAccountInfo returns null, and is then passed as null to the
		// per-user calls below.
		Map map = (Map)invoker.getResult();
		String userId = null;
		if(map != null)
			userId = (String) map.get("userId");
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ConfigClientService", "getUIConfig", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ConfigClientService", "getDefaultDialogTitle", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CommonService", "getBI3ServerAddress", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ConfigClientService", "getUserConfigs", new String[] { userId }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogPublishService", "getPublishCatalogsOfCurrentUser", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ConfigClientService", "getConfigValue", new String[] { SysParams.QUERY_BROWSER_TREE_PURVIEW.name() }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ConfigClientService", "getSystemConfigs", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "getChildElements", new String[] { "" }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"MyFavoriteService", "getUserFavorite", new String[] { userId }));
		ret.add(invoker);
		// The element id is the user id with a SELF_ prefix; for example, user id u1 gives
		// SELF_u1.
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "getChildElementsWithPurviewType", new String[] { "SELF_" + userId , "REF"}));
		ret.add(invoker);
		if(password == null){
			invoker = executeInvoker(new ClientRemoteInvoker(
					"CommonService", "setSessionAttribute", new String[] { "mobileClientType","pc"}));
			ret.add(invoker);
		}
		invoker = executeInvoker(new ClientRemoteInvoker(
				 "ConfigClientService", "getSystemConfig", new String[] { SysParams.OLD_MEMORY.name()}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				 "ConfigClientService", "getSystemConfig", new String[] { SysParams.HOMEPAGE_SETTING.name()}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				 "UserService", "isCurUserFuncTypeAccessible", new String[] { "MANAGE_TOOLKIT_VIEWUSERLOG"}));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				 "UserService", "isCurrentUserAdmin", new String[] {}));
		ret.add(invoker);
		
		return ret;
	}

	/**
	 * Always starts with the account info entry. The portal calls follow only when the account's
	 * licenses list contains "Dashboard"; a result that is not a Map leaves the flag false and
	 * returns just that first entry.
	 */
	@Override
	public List<ClientRemoteInvoker> loadPortal() {
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		boolean flag = false;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "getMyAccountInfo", new String[]{}));
		ret.add(invoker);
		if(invoker.getResult() instanceof Map){
			Map accountInfo = (Map<String, Object>)(Map<String, Object>)invoker.getResult();
			List<String> licenses = (List<String>)accountInfo.get("licenses");
			for(String module : licenses){
				if(module.equals("Dashboard")){
					flag = true;
				}
			}
		}

			
		if(flag){
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DPPortalService", "getCurrentUserStyle", new String[] { }));
			ret.add(invoker);		
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ConfigClientService", "getConfigValue", new String[] {SysParams.SECOND_LEVEL_MENU_BAR_DISPLAY.name()}));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ConfigClientService", "getConfigValue", new String[] {SysParams.DASHLET_TITLE_AND_BORDER_DISPLAY.name()}));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ConfigClientService", "getConfigValue", new String[] {SysParams.SUB_PANEL_EXPAND.name()}));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DPPortalService", "getSubPagesByClientType", new String[] { "PUBLIC_PAGES" , "pc" }));
			ret.add(invoker);
			List<ICatalogElement> resList = (List<ICatalogElement>)invoker.result;
			for(int i=0;i<resList.size();i++){
				invoker = executeInvoker(new ClientRemoteInvoker(
						"CatalogService", "isCatalogElementAccessible", new String[] { resList.get(i).getId(),"REF" }));
				ret.add(invoker);
			}
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DPPortalService", "getMyPagesByClientType", new String[] { "pc" } ));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"UserService", "getCurrentUser", new String[] {  }));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DPPortalService", "getUserPreference", new String[] {"Preference"}));
			ret.add(invoker);
			// When the Preference value is "catalog", two more entries follow: the PreferencePage
			// preference, and the catalog path of the page it names.
			if(invoker.getResult() instanceof IUserStyleConfig){
				IUserStyleConfig result = (IUserStyleConfig)invoker.getResult();
				if(result.getValue().equals("catalog")){
					invoker = executeInvoker(new ClientRemoteInvoker(
							"DPPortalService", "getUserPreference", new String[] {"PreferencePage"}));
					ret.add(invoker);
					IUserStyleConfig pageResult = (IUserStyleConfig)invoker.getResult();
					invoker = executeInvoker(new ClientRemoteInvoker(
							"CatalogService", "getCatalogElementPath", new String[] { pageResult.getValue() } ));
					ret.add(invoker);
				}
			}
			invoker = executeInvoker(new ClientRemoteInvoker(
					"UserService", "getAllFunctionsOfCurrentUser", new String[] { }));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DPPortalService", "getUserPreference", new String[] { "ShowMyFolder" }));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DPPortalService", "getUserPreference", new String[] { "ShowThreeBtn" }));
			ret.add(invoker);
		}
		return ret;
	}
	
	/**
	 * Checks report function rights, then opens the report and gathers its parameters, field list,
	 * function values and macros. If CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT is granted,
	 * openReportHTML sits at index 2. Otherwise BROWSE_FLEXIBLEREPORT is checked as a second
	 * entry, and openReportHTML, if reached, sits at index 3. With neither right only the two
	 * check entries come back; openPage relies on this layout.
	 */
	@Override
	public List<ClientRemoteInvoker> openSimpleReport(String simpleReportId) {
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "isCurUserFuncTypeAccessible", new String[] { "CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT" }));
		ret.add(invoker);
		if(!(Boolean)invoker.result){
			invoker = executeInvoker(new ClientRemoteInvoker(
					"UserService", "isCurUserFuncTypeAccessible", new String[] { "BROWSE_FLEXIBLEREPORT" }));
			ret.add(invoker);
			if(!(Boolean)invoker.result){
				return ret;
			}
		}
		// The WRITE check is recorded for the client, but its result does not gate opening the
		// report.
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "isCatalogElementAccessible", new String[] { simpleReportId, "WRITE" }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "openReportHTML", new String[] { simpleReportId, }));
		ret.add(invoker);
		
		// openReportHTML returns an array whose first element is the ClientReportView; its client
		// id keys every later report call.
		ClientReportView view = (ClientReportView)((Object[])invoker.result)[0];
		String clientId = view.getClientId();
		String paramPanelId = view.getParameterPanelId();
		IParameterPanel panel = null;
		// A report with no panel id, or a null panel from the service, skips the per-parameter
		// calls.
		if(paramPanelId != null)
			panel = ParameterPanelService.getInstance().getParameterPanel(paramPanelId);
		if(panel != null)
		{
			Map<String, IParameter> params = panel.getParams();
			Iterator<String> it = params.keySet().iterator();
			while(it.hasNext()){
				String paramId = it.next();
				// One getRelatedOutputParameterIdList entry per parameter, in the key order of the
				// panel's map.
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ParameterPanelService", "getRelatedOutputParameterIdList", new String[] { paramPanelId,paramId }));
				ret.add(invoker);
			}
		}
		String  bizViewId = view.getReportBean().getBusinessViewId();
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "getAvailableFieldList", new String[] { clientId, bizViewId  }));
		ret.add(invoker);
		
		// Evaluates five built-in functions against the opened report, one entry each.
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "getFunctionValue", new String[] { clientId, "CurrentUserAlias()" }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "getFunctionValue", new String[] { clientId, "CurrentReportName()"  }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "getFunctionValue", new String[] { clientId, "CurrentUserGroupName()"  }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "getFunctionValue", new String[] { clientId, "CurrentUserID()"  }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "getFunctionValue", new String[] { clientId, "CurrentUserName()"  }));
		ret.add(invoker);
		
		
		// Looks up macros for the report's table rendering, keyed by the client id and the report
		// definition id.
		invoker = executeInvoker(new ClientRemoteInvoker(
				"MacroService", "getMacroModules", 
				new String[] { clientId , view.getReportBean().getId() ,"simpleReport" ,"onRenderTable"}));
		ret.add(invoker);
		return ret;
	}
	/**
	 * Records a REF accessibility check and opens the report. For an element whose catalog type is
	 * METRIC_REPORT, the openReport result is the client id used to validate the template and to
	 * read PARAM_COMPLEX_REPORT_OPEN_REFRESH, giving four entries instead of two.
	 */
	public List<ClientRemoteInvoker> openBizReport(String id)
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "isCatalogElementAccessible", new String[] { id, "REF" }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "openReport", new String[] { id }));
		ret.add(invoker);
		// The type is read directly from the catalog rather than through an invoker, so it adds no
		// entry.
		CatalogElement element = CatalogTreeModule.getInstance().getCatalogElementById(id);
		if(element.getType().equals("METRIC_REPORT")){
			String clientId = (String)invoker.getResult();
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ManageReportService", "isTemplateValidate", new String[] { clientId}));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ConfigClientService", "getSystemConfig", new String[] { SysParams.PARAM_COMPLEX_REPORT_OPEN_REFRESH.name() }));
			ret.add(invoker);
		}
		return ret;
	}
	/**
	 * Fetches eight properties of an already opened report session in a fixed order; the two
	 * getSystemConfig calls pass config names instead of the client id.
	 */
	public List<ClientRemoteInvoker> afterBizReportOpened(String clientId)
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getCurrentReport", new String[] { clientId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getTotalPageNumber", new String[] { clientId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getSystemConfig", new String[] { "BEFORE_ARCHIVE_MUST_VERIFY"}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getSystemConfig", new String[] { "CAN_FORCE_ARCHIVE"}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "isHaveSubDepartments", new String[] { clientId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "hasDynamicDims", new String[] { clientId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getDataLimitGroupExp", new String[] { clientId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getReportProperty", new String[] { clientId}));
		ret.add(invoker);
		return ret;
	}
	/**
	 * Builds the parameter state of a complex report session. For each parameter of each
	 * sub-report it records the default value, then (unless the session is read-only) that default
	 * set as the value, then the related outputs. For example, two sub-reports with three
	 * parameters each give 2 + 2×3×3 + 2 = 22 entries when editable, and 16 when read-only.
	 */
	public List<ClientRemoteInvoker> openComplexReport(String sessionId)
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		// Read directly rather than as an invoker, so it adds no entry.
		boolean readOnly = ManageReportService.getInstance().isReadOnly(sessionId);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getComplexReportParamLayoutCells", new String[] { sessionId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getSimpleReportBeanList", new String[] { sessionId}));
		ret.add(invoker);
		List<SimpleReportBean> reportBeanList = (List<SimpleReportBean>)invoker.result;
		for(int i = 0;i<reportBeanList.size();i++)
		{
			SimpleReportBean reportBean = reportBeanList.get(i);
			String paramPanelId = reportBean.getParameterPanelId();
			List reportParamsList = reportBean.getParams();
			for(int n = 0;n<reportParamsList.size();n++)
			{
				IParameter reportParameterBO = (IParameter)reportParamsList.get(n);
				String paramId = reportParameterBO.getId();
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ParameterPanelService", "getParamDefaultValue", new String[] { paramPanelId,paramId}));
				ret.add(invoker);
				if(!readOnly)
				{
					// The default value list holds the value at index 0 and the display value at
					// index 1.
					List<String> retL = (List<String>)invoker.result;
					invoker = executeInvoker(new ClientRemoteInvoker(
							"ParameterPanelService", "setParamValue", new String[] { paramPanelId,paramId,retL.get(0),retL.get(1)}));
					ret.add(invoker);
				}
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ParameterPanelService", "getRelatedOutputParameterIdList", new String[] { paramPanelId,paramId}));
				ret.add(invoker);
			}
		}
		// The report id result feeds the macro lookup that follows, for the freeReport onRefresh
		// event.
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getReportId", new String[] { sessionId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"MacroService", "getMacroModules", 
				new String[] { sessionId , (String)invoker.result ,"freeReport" ,"onRefresh"}));
		ret.add(invoker);
		return ret;
	}
	/**
	 * Sets each bean's value and display value on its own client report, one entry per bean in
	 * list order.
	 */
	public List<ClientRemoteInvoker> complexReportSetParams(ArrayList<ParameterBean> params)
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		
		for(ParameterBean pb : params)
		{
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ClientReportService", "setParamValue", new String[] { pb.getClientId(),pb.getId(),pb.getValue(),pb.getDisplayValue()}));
			ret.add(invoker);
		}
		return ret;
	}
	/**
	 * Same as complexReportSetParams, but through setParamValueByParamPanel.
	 */
	public List<ClientRemoteInvoker> complexReportSetParamsByParamPanel(ArrayList<ParameterBean> params)
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		
		for(ParameterBean pb : params)
		{
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ClientReportService", "setParamValueByParamPanel", new String[] { pb.getClientId(),pb.getId(),pb.getValue(),pb.getDisplayValue()}));
			ret.add(invoker);
		}
		return ret;
	}
	/**
	 * Optionally resets parameters to their defaults, then reloads the first page of report data.
	 * When replaceParamValue is set, a parameter is reset unless PARAMETER_DEFAULT turns defaults
	 * off or the report's client config lists it under paramSetting.noApplyDefaultValueParams.
	 */
	public List<ClientRemoteInvoker> refreshDataWithDefault(String clientId,boolean replaceParamValue)
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		
		// The report object is read directly from the service; its parameter panel and rows per
		// page feed the calls below.
		SimpleReportBO simpleReportBO = (SimpleReportBO)ClientReportService.getInstance().getReportObject(clientId);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ClientReportService", "getReportBean", new Object[]{clientId}));
		ret.add(invoker);
		ClientReportBean reportBean = (ClientReportBean)invoker.result;
		JSONObject clientConfig = null;
		if (!StringUtil.isNullOrEmpty(reportBean.getClientConfig())) {
			clientConfig = JSONObject.fromString(reportBean.getClientConfig());
		}
		if(replaceParamValue)
		{
			ArrayList<ReportParameterBO> reportParams = (ArrayList<ReportParameterBO>)reportBean.getParams();
			String paramDefault = ConfigService.getInstance().getConfigValue(SysParams.PARAMETER_DEFAULT);
			// A missing setting means true; any other value counts only when it is exactly "true".
			// For example, "TRUE" or "yes" turns defaults off here.
			boolean refreshWithDefaultParam = paramDefault == null ? true : "true".equals(paramDefault);
			Set<String> allParams = new HashSet<String>();
			for (IParameter parameterBO : reportParams) {
				allParams.add(parameterBO.getId());
			}
			// Starts as every parameter when defaults are on, or empty when they are off; the
			// client config can only remove entries, never add them. For example, parameters a, b
			// and c with b listed as no-apply give resets for a and c.
			Set<String> paramsUseDefaultValue = new HashSet<String>();
			if (refreshWithDefaultParam) {
				for (IParameter parameterBO : reportParams) {
					paramsUseDefaultValue.add(parameterBO.getId());
				}
			}
			if (clientConfig != null && clientConfig.has("paramSetting")) {
				JSONArray arr = clientConfig.getJSONObject("paramSetting").getJSONArray("noApplyDefaultValueParams");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						String paramId = arr.getString(i);
						paramsUseDefaultValue.remove(paramId);
					}
				}
			}
			// Iterates a HashSet, so the calls do not follow the report's parameter order.
			for (String paramId : allParams) {
				String value = null;
				String displayValue = null;
				if (paramsUseDefaultValue.contains(paramId)) {
					invoker = executeInvoker(new ClientRemoteInvoker(
										"ParameterPanelService", "getParamDefaultValue", 
										new Object[]{simpleReportBO.getParameterPanel().getClientId(),paramId}));
					ret.add(invoker);
					value = (String)((ArrayList)invoker.result).get(0);
					displayValue = (String) ((ArrayList)invoker.result).get(1);
					// An empty display value falls back to the raw value before the parameter is
					// set.
					if(StringUtil.isNullOrEmpty(displayValue))
					{
						displayValue = value;
					}
					invoker = executeInvoker(new ClientRemoteInvoker( 
							"ParameterPanelService", "setParamValue", 
							new Object[]{simpleReportBO.getParameterPanel().getClientId(),paramId,value,displayValue}));
					ret.add(invoker);
				}
			}		
		}
		// Reload sequence: rows per page from the report object, then beforeExecute with the
		// report definition id rather than the client id, then page 0 data, jump rules and the
		// total row count.
		invoker = executeInvoker(new ClientRemoteInvoker( 
				"ClientReportService", "setRowsPerPage", 
				new Object[]{clientId,simpleReportBO.getRowsPerPage()}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker( 
				"ClientReportService", "beforeExecute", 
				new Object[]{simpleReportBO.getId()}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker( 
				"ClientReportService", "getReportData", 
				new Object[]{clientId,0}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker( 
				"ClientReportService", "getJumpRules", 
				new Object[]{clientId}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker( 
				"ClientReportService", "getTotalRowsCount", 
				new Object[]{clientId,0}));
		ret.add(invoker);
		return ret;
	}
	/**
	 * Applies each bean through setParamInternal, so every value brings its cascade of related
	 * defaults into one shared list.
	 */
	public List<ClientRemoteInvoker> setParamValues(String paramPanelClientId,ArrayList<ParameterBean> params)
	{
		ArrayList<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		for(ParameterBean param : params){
			setParamInternal(paramPanelClientId,param.getId(),param.getValue(),param.getDisplayValue(),ret);
		}
		return ret;
	}
	/**
	 * Single-parameter form of setParamValues, with the same cascade.
	 */
	public List<ClientRemoteInvoker> setParamValuesWithRelated(String paramPanelClientId,String paramId,String value,String displayValue)
	{
		ArrayList<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		setParamInternal(paramPanelClientId,paramId,value,displayValue,ret);
		return ret;
	}
	
	/**
	 * For each dashlet client id on the page, the object stored in the session decides the call. A
	 * DashboardBO gets its defaults set and then its blocking queue removed; a SimpleReportBO gets
	 * the report service's defaults call; anything else, including null, is only logged by class.
	 */
	public List<ClientRemoteInvoker> setAndGetDefaultParamValuesInPage(String pageClientId)
	{
		PageBO pageBO = (PageBO)StateModule.getInstance().getSessionAttribute(pageClientId);
		ArrayList<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		for(String clientId : pageBO.getDashletClients())
		{
			Object o = StateModule.getInstance().getSessionAttribute(clientId);
			if(o instanceof DashboardBO)
			{
				ret.add(executeInvoker(new ClientRemoteInvoker( 
						"DashboardService", "setAndGetDefaultParamValuesWithFuture", 
						new Object[]{clientId})));
				ret.add(executeInvoker(new ClientRemoteInvoker( 
						"DashboardService", "removeBlockingQueue", 
						new Object[]{clientId})));
			}
			else if(o instanceof SimpleReportBO)
			{
				ret.add(executeInvoker(new ClientRemoteInvoker( 
						"ClientReportService", 
						"setAndGetDefaultParamValuesWithFuture", 
						new Object[]{clientId})));
			}else{
				Logger.getLogger(this.getClass()).debug(o == null ? null : o.getClass());
			}
		}
		return ret;
	}
	/**
	 * Sets one parameter with its cascade, then copies the new values to linked parameters on the
	 * page. For each setParamValue from that first cascade whose parameter id matches a public
	 * PARAMGROUP on the page, every public PARAM with the same name is set, provided its panel
	 * maps to the same dashlet the PARAM belongs to.
	 */
	public List<ClientRemoteInvoker> setParamValuesWithRelatedInPage(String pageClientId,String paramPanelClientId,String paramId,String value,String displayValue)
	{
		ArrayList<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		setParamInternal(paramPanelClientId,paramId,value,displayValue,ret);
		PageBO pageBO = (PageBO)StateModule.getInstance().getSessionAttribute(pageClientId);
		List<? extends IPageParam> paramList = pageBO.getParamList();
		if(paramList != null)
		{
			// Only the entries from the first cascade are scanned; entries appended by the
			// propagation below lie beyond this size and are not revisited.
			int size = ret.size();
			// Maps each parameter id to the client id of the panel that holds it; if two panels
			// share an id, the panel visited last wins.
			Map<String,String> paramToPanelMap = new HashMap<String,String>();
			for(String clientId : pageBO.getParameterPanelIdToDeshlet().keySet()){
				for(String pid : ParameterPanelService.getInstance().getParameterPanel(clientId).getParams().keySet()){
					paramToPanelMap.put(pid, clientId);
				}
			}
			for(int i = 0;i<size;i++)
			{
				ClientRemoteInvoker invoker = ret.get(i);
				if(invoker.methodName.equals("setParamValue"))
				{
					for(IPageParam pageParam : paramList)
					{
						if("PARAMGROUP".equals(pageParam.getType())){
							// In a setParamValue invoker, params[1] is the parameter id, params[2]
							// the value and params[3] the display value, following the argument
							// order in setParamInternal.
							if(pageParam.getPublic2() && pageParam.getId().equals(invoker.params[1])){
								for(IPageParam portletParam : paramList){
									if("PARAM".equals(portletParam.getType())){ 
										if(portletParam.getPublic2() && portletParam.getName().equals(pageParam.getName()))
										{
											String panelID = paramToPanelMap.get(portletParam.getId());
											String dashletId = pageBO.getParameterPanelIdToDeshlet().get(panelID);
											// A PARAM whose id has no panel, or whose panel has no
											// dashlet, is skipped, and so is one whose dashlet
											// differs from the panel's dashlet.
											if(panelID != null && dashletId!=null){
												if(dashletId.equals(portletParam.getDashletId()))
													setParamInternal(panelID,portletParam.getId(),(String)invoker.params[2],(String)invoker.params[3],ret);
											}											
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}
	/**
	 * Sets one value, then resets every parameter that depends on it to its default, appending all
	 * calls to ret. Before each default or reset entry is added, removeInvalidInvoker drops the
	 * first earlier entry with the same method, panel and parameter, so a parameter reached by
	 * several cascades keeps only its latest call. For example, setting A with related B and C
	 * adds set A, the related list, then get and set for B, then for C.
	 */
	private void setParamInternal(String paramPanelClientId,String paramId,String value,String displayValue,ArrayList<ClientRemoteInvoker> ret){
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ParameterPanelService", "setParamValue", new String[] { paramPanelClientId,paramId,value,displayValue}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ParameterPanelService", "getIterationRelatedOutputParameterIdList", new String[] { paramPanelClientId,paramId}));
		ret.add(invoker);
		ParameterPanelService.getInstance().getParameterPanel(paramPanelClientId).getParams();
		// Related ids are handled in list order; each default comes back as value, then display
		// value.
		List<String> idList = (List<String>)invoker.result;
		for(String id : idList)
		{
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ParameterPanelService", "getParamDefaultValue", new String[] { paramPanelClientId,id}));
			removeInvalidInvoker(invoker, ret);
			ret.add(invoker);
			List<String> v = (List<String>)invoker.result;
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ParameterPanelService", "setParamValue", new String[] { paramPanelClientId,id,v.get(0),v.get(1)}));
			removeInvalidInvoker(invoker, ret);
			ret.add(invoker);
		}
	}
	
	/**
	 * Removes at most one entry: the first in ret with the same method name and the same first two
	 * parameters as invoker. Candidates with fewer than two parameters never match, and an invoker
	 * with fewer than two leaves ret unchanged.
	 */
	private void removeInvalidInvoker(ClientRemoteInvoker invoker, ArrayList<ClientRemoteInvoker> ret){
		if(invoker != null && ret != null){
			// Expects the invoker to have been built with a String array, as setParamInternal
			// builds it.
			String[] invokerParams = (String[])invoker.getParams();
			if(invokerParams != null && invokerParams.length >= 2){
				for(Iterator iterator = ret.iterator(); iterator.hasNext();){
					ClientRemoteInvoker candidate = (ClientRemoteInvoker)iterator.next();
					Object[] candidateParams = candidate.params;
					boolean needRemove = candidateParams != null && candidateParams.length >= 2 && candidate.getMethodName().equals(invoker.getMethodName());
					needRemove = needRemove && invokerParams[0].equals(candidateParams[0]) && invokerParams[1].equals(candidateParams[1]);
					if(needRemove){
						// Returning right after the removal avoids advancing the iterator of a
						// list that has just been changed.
						ret.remove(candidate);
						return;
					}
				}
				
			}
		}
	}
	
	/**
	 * Opens a dashboard and gathers per-parameter related outputs and standby values, plus five
	 * function values. If getDashboard throws a QuararixException, the method returns null instead
	 * of the list, discarding the access check already made.
	 */
	@Override
	public List<ClientRemoteInvoker> openDashboard(String dashboardId) {
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "isCatalogElementAccessible", new String[] { dashboardId, "REF" }));
		ret.add(invoker);
		
		try{
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DashboardService", "getDashboard", new String[] { dashboardId }));
	        
		}
		catch(QuararixException ex){
			return null;
		}
		
		ret.add(invoker);

		// The dashboard result is a map carrying clientId and paramPanelId.
		Map<String,Object> view = (Map<String, Object>)invoker.result;
		String clientId = (String)view.get("clientId");
		String paramPanelId = (String)view.get("paramPanelId");
		IParameterPanel panel = null;
		if(paramPanelId != null)
			panel = ParameterPanelService.getInstance().getParameterPanel(paramPanelId);
		if(panel != null)
		{
			Map<String, IParameter> params = panel.getParams();
			Iterator<String> it = params.keySet().iterator();
			while(it.hasNext()){
				String paramId = it.next();
				// Two entries per parameter: related outputs, then standby value.
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ParameterPanelService", "getRelatedOutputParameterIdList", new String[] { paramPanelId,paramId }));
				ret.add(invoker);
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ParameterPanelService", "getParamStandbyValue", new String[] { paramPanelId, paramId }));
				ret.add(invoker);
			}
		}
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DashboardService", "getFunctionValue", new String[] { clientId, "CurrentUserAlias()"}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DashboardService", "getFunctionValue", new String[] { clientId, "CurrentReportName()"}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DashboardService", "getFunctionValue", new String[] { clientId, "CurrentUserGroupName()"}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DashboardService", "getFunctionValue", new String[] { clientId, "CurrentUserID()"}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DashboardService", "getFunctionValue", new String[] { clientId, "CurrentUserName()"}));
		ret.add(invoker);
		return ret;
	}
	
	/**
	 * Sets each chart parameter on the dashboard client; a chart with a null parameter list gives
	 * an empty result.
	 */
	public List<ClientRemoteInvoker> beforeRefreshDashboard(String clientId,ClientDashboardBean chart) {
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		
		List<ParamBo> paramlist = chart.getParam();
		if(null != paramlist) {
			for(ParamBo param : paramlist) {
				invoker = executeInvoker(new ClientRemoteInvoker(
						"DashboardService", "setParamValue", new String[] { clientId, param.getId(), param.getValue(), param.getDisplayValue()}));
				ret.add(invoker);
			}

		}
		return ret;
	}
	
	/**
	 * Opens a page with its sub-pages, portlets, configs, macros and parameters. It then opens
	 * each resource on the page by type, adds each resource's catalog path, and ends with the
	 * page's own catalog data. A failing resource is printed and skipped, so it does not stop the
	 * rest.
	 */
	@Override
	public List<ClientRemoteInvoker> openPage(String pageId)
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DPPortalService", "getSubPagesByClientType", new String[] { pageId, "pc" }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DPPortalService", "getPortletsDefiniens", new String[] {  }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ConfigClientService", "getSystemConfigs", new String[] {}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"MacroService", "getMacroModules", 
				new String[] { null , pageId, "page", "onRenderPage"}));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"DPPortalService", "getPageBO", new String[] { pageId }));
		ret.add(invoker);
		// The PageBO from getPageBO supplies the parameter panel here and the resource list after
		// the loop.
		String paramPanelId = ((PageBO) invoker.result).getParameterPanelId();
		IParameterPanel panel = null;
		if (paramPanelId != null)
			panel = ParameterPanelService.getInstance().getParameterPanel(paramPanelId);
		if (panel != null) {
			Map<String, IParameter> params = panel.getParams();
			// Works on a copy of the key set, so the loop is not tied to the panel's own map while
			// the calls run.
			Set<String> paramIds = new HashSet<String>(params.keySet());
			for(String paramId : paramIds){
				// A separate variable keeps invoker pointing at getPageBO, whose result is read
				// again for the resource list.
				ClientRemoteInvoker paramInvoker = executeInvoker(new ClientRemoteInvoker(
						"ParameterPanelService", "getRelatedOutputParameterIdList", new String[] { paramPanelId, paramId }));
				ret.add(paramInvoker);
				paramInvoker = executeInvoker(new ClientRemoteInvoker(
						"ParameterPanelService", "getParamStandbyValue", new String[] { paramPanelId, paramId }));
				ret.add(paramInvoker);
			}
		}
		
		
		List<ICatalogElement> resList = ((PageBO)invoker.result).getResList();
		for(ICatalogElement res : resList)
		{
			// Null entries in the resource list are skipped, with no path lookup.
			if(null == res)continue;
			String resType = res.getType();
			String resId = res.getId();
			try{
				if(resType.equalsIgnoreCase(CatalogElementType.SIMPLE_REPORT.name()))
				{
					// The nested openSimpleReport result is itself a list of invokers.
					invoker = executeInvoker(new ClientRemoteInvoker(
							"CompositeService", "openSimpleReport", new String[] { resId }));
					ret.add(invoker);
					try{
					List result = (List<Object>) invoker.result;
					// More than three entries means the report was opened. openReportHTML is at
					// index 2 when the first rights check returned true, and at index 3 when the
					// browse check was needed. For example, having only the browse right puts the
					// report at index 3.
					if(result.size() > 3){
						ClientRemoteInvoker reportInvoker = (ClientRemoteInvoker) result.get((Boolean) ((ClientRemoteInvoker) result.get(0)).result ? 2 : 3);
						ClientReportView view = (ClientReportView) ((Object[]) reportInvoker.result)[0];
						String reportClientId = view.getClientId();
						
							// Two macro lookups: the page's handler for this resource's table,
							// then the report's own onRender handler.
							invoker = executeInvoker(new ClientRemoteInvoker(
									"MacroService", "getMacroModules", new String[] { reportClientId, pageId, resId,"onRenderTable" }));
							ret.add(invoker);
							invoker = executeInvoker(new ClientRemoteInvoker(
									"MacroService", "getMacroModules", new String[] { reportClientId, resId,"simpleReport" ,"onRender"}));
							ret.add(invoker);
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				else if(resType.equalsIgnoreCase(CatalogElementType.Dashboard.name()))
				{
					invoker = executeInvoker(new ClientRemoteInvoker(
							"CompositeService", "openDashboard", new String[] { resId }));
					ret.add(invoker);
				}else if(resType.equalsIgnoreCase(CatalogElementType.OLAP_REPORT.name())){
					invoker = executeInvoker(new ClientRemoteInvoker(
							"CatalogService", "getElementById", new String[] { resId }));
					ret.add(invoker);				
					
					invoker = executeInvoker(new ClientRemoteInvoker(
							"CatalogService", "isCatalogElementAccessible", new String[] { resId,"REF" }));
					ret.add(invoker);
					invoker = executeInvoker(new ClientRemoteInvoker(
				    		"CompositeService", "openOlapReport", new String[] { resId}));
					ret.add(invoker);
					// The first entry of the nested openOlapReport list holds the OlapQueryBean,
					// whose client id links the OLAP report to this page's macros.
					ClientRemoteInvoker olapInvoker = (ClientRemoteInvoker) ((List)invoker.result).get(0);
					OlapQueryBean olapQueryBean = (OlapQueryBean) olapInvoker.getResult();
					invoker = executeInvoker(new ClientRemoteInvoker(
							"MacroService", "addAssociatedModule",
							new String[] { olapQueryBean.getClientId(),pageId}));
					ret.add(invoker);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			// Added for every non-null resource, including ones whose opening failed or whose type
			// matched none of the branches.
			invoker = executeInvoker(new ClientRemoteInvoker(
					"CatalogService", "getCatalogElementPath", new String[] { resId }));
			ret.add(invoker);
		}
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "getCatalogElementById", new String[] { pageId }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "getCatalogElementFullPath", new String[] { pageId }));
		ret.add(invoker);
		// A failure in these last two calls is ignored; if getChildElements fails, the node icon
		// is not fetched and the list is returned without either entry.
		try{
			invoker = executeInvoker(new ClientRemoteInvoker(
					"CatalogService", "getChildElements", new String[] { pageId }));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"DPPortalService", "getNodeIcon", new String[] { pageId }));
			ret.add(invoker);
		}catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * Two entries: account info, then the server address.
	 */
	@Override
	public List<ClientRemoteInvoker> getLicenseAndBI3Server()
	{
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "getMyAccountInfo", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CommonService", "getBI3ServerAddress", new String[] { }));
		ret.add(invoker);
		return ret;
	}
	/*
	 * （OLAP）首页中打开Olap报表 
	 */
	public List<ClientRemoteInvoker> openOlapReportInPage(String id, String pageId) {
		return openOlapReportByFlag(id, pageId);
	}
	
	/*
	 * 普通OLAP模型报表打开olap报表
	 */
	public List<ClientRemoteInvoker> openOlapReport(String id) {
		return openOlapReportByFlag(id, null);		
	}
	
	/**
	 * A non-empty pageId selects openOlapReportInPage; otherwise openOlapReport is called. The
	 * bean from that first result supplies the cube id and the client id for the five calls after
	 * it.
	 */
	public List<ClientRemoteInvoker> openOlapReportByFlag(String id,String pageId) {
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		if(!StringUtil.isNullOrEmpty(pageId)){
			invoker = executeInvoker(new ClientRemoteInvoker(
					"OlapQueryClientService", "openOlapReportInPage", new String[] { id,pageId }));
		}else{
			invoker = executeInvoker(new ClientRemoteInvoker(
					"OlapQueryClientService", "openOlapReport", new String[] { id }));
		}
		ret.add(invoker);
		OlapQueryBean olapQueryBean = (OlapQueryBean) invoker.getResult();
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "getCatalogElementPath", new String[] { id }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "getCatalogElementById", new String[] { olapQueryBean.getCubeId() }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", "getChildElements", new String[] { olapQueryBean.getCubeId() }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "getOutputParamemters", new String[] { olapQueryBean.getClientId() }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "getUsedCustomMembers", new String[] { olapQueryBean.getClientId() }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "getOutputParamemtersAndLayout", new String[] { olapQueryBean.getClientId() }));
		ret.add(invoker);
		return ret;
	}
	
	public List<ClientRemoteInvoker> refreshOlapReportInPage(String clientId, String pageId){
		return refreshOlapReportByFlag(clientId, pageId);
	}
	
	public List<ClientRemoteInvoker> refreshOlapReport(String clientId){
		return refreshOlapReportByFlag(clientId, null);
	}
	
	/**
	 * Refreshes the data (in page form when pageId is non-empty), then re-reads the client config,
	 * definition, layout, custom members and output parameters, for six entries in all.
	 */
	public List<ClientRemoteInvoker> refreshOlapReportByFlag(String clientId, String pageId){
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		if(!StringUtil.isNullOrEmpty(pageId)){
			invoker = executeInvoker(new ClientRemoteInvoker(
					"OlapQueryClientService", "refreshDataInPage", new String[] { clientId,pageId }));
		}else{
			invoker = executeInvoker(new ClientRemoteInvoker(
					"OlapQueryClientService", "refreshData", new String[] { clientId }));
		}
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "getClientConfig", new String[] { clientId }));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "refreshDefine", new String[] { clientId }));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "getOutputParamemtersAndLayout", new String[] { clientId }));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "getUsedCustomMembers", new String[] { clientId }));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"OlapQueryClientService", "getOutputParamemters", new String[] { clientId }));
		ret.add(invoker);
		return ret;
	}
	
	
	/**
	 * Loads the current parameters of a metric report session and sets each one on its parameter
	 * panel to its default value. Organization, Time and Interval get extra handling by name. The
	 * Time and Interval defaults feed getDateByIntervalAndOldDate after the loop, and are passed
	 * as null there if no parameter with that name exists.
	 */
	public List<ClientRemoteInvoker> showMetricParameterPanel(String sessionId) {
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getCurrentParams", new String[] { sessionId } ));
		List<Param> list =(List<Param>) invoker.getResult();
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getMetricReportParamLayoutCells", new String[] { sessionId } ));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "isHaveSubDepartments", new String[] { sessionId } ));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getParamPanelClientId", new String[] { sessionId } ));
		ret.add(invoker);
		// The panel client id is taken from the result's toString.
		String panelClientId = invoker.getResult().toString();
		
		String intervalValue = null;
		String timeValue = null;
		
		for(Param p:list){
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ManageReportService", "getOutputParameter", new String[] { sessionId,p.getId()} ));
			ret.add(invoker);
			IParameter outputParam = (IParameter)invoker.getResult();
			
			// Unlike the other calls in this loop, this one takes the parameter id before the
			// session id.
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ManageReportService", "getParamDefaultValue", new String[] { p.getId(),sessionId } ));
			List<String> paramValue = (List<String>) invoker.result;
			ret.add(invoker);
			
			if(p.getName().equals("Organization")){
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ManageReportService", "isHaveSubDepartmentsByCode", new String[] { paramValue.get(0) } ));
				ret.add(invoker);
			}
			
			// If several parameters share the name Time or Interval, the last one's default wins.
			if(p.getName().equals("Time")){
				timeValue = paramValue.get(0);
			}
			if(p.getName().equals("Interval")){
				intervalValue = paramValue.get(0);
			}
			// The value is set under the output parameter's id, not the metric Param id, using the
			// default's value and display value.
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ParameterPanelService", "setParamValue", new String[] { panelClientId,outputParam.getId(),paramValue.get(0),paramValue.get(1)}));
			ret.add(invoker);
			invoker = executeInvoker(new ClientRemoteInvoker(
					"ParameterPanelService", "getRelatedOutputParameterIdList", new String[] { panelClientId,outputParam.getId() }));
			ret.add(invoker);
		}
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"FreeQueryManageReportService", "getDateByIntervalAndOldDate", 
				new String[] { intervalValue,timeValue}));
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ManageReportService", "getExtendTimeTypeList", new String[] { sessionId}));
		ret.add(invoker);
		
		return ret;
	}
	
	/**
	 * Walks the function tree depth-first from nodeId and returns all recorded calls.
	 */
	public List<ClientRemoteInvoker> getFunctionsOfCurrentUser(String nodeId) {
		ArrayList<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		getFunctionsOfCurrentUserInternal(nodeId,ret);
		return ret;
	}
	
	/**
	 * For a node, records its sub-functions, then the parent's sub-functions if it has a parent;
	 * the getParentFunction call itself is not recorded. It then recurses into each sub-function.
	 * For example, node R with no parent and two leaf children A and B gives R's subs, A's subs,
	 * R's subs, B's subs, R's subs.
	 */
	private void getFunctionsOfCurrentUserInternal(String nodeId,ArrayList<ClientRemoteInvoker> ret){
		
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "getSubFunctionsOfCurrentUser", new String[] { nodeId }));
		ret.add(invoker);
		
		List<IFunction> funclist = (List<IFunction>)invoker.getResult();
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "getParentFunction", new String[] { nodeId }));
		IFunction parentFunction = (IFunction) invoker.getResult();
		if(parentFunction != null){
			
			invoker = executeInvoker(new ClientRemoteInvoker(
				"UserService", "getSubFunctionsOfCurrentUser", new String[] { parentFunction.getId() }));
			ret.add(invoker);
		}
		
		for(IFunction func:funclist){
			String funcId = func.getId();
			getFunctionsOfCurrentUserInternal(funcId,ret);
		}		
		
	}

	/**
	 * Does nothing.
	 */
	public void activate() {

	}

	/**
	 * Runs one call synchronously. It finds the service named by the invoker in the rmi module,
	 * turns the parameter array into a JSONArray, and executes the method by name. The result is
	 * stored on the same invoker, which is returned so callers can read it at once; exceptions
	 * from the service pass through to the caller.
	 */
	private ClientRemoteInvoker executeInvoker(ClientRemoteInvoker invoker){
		ClientService clientService = ((RMIModule)framework.getModule("rmi")).getService(invoker.getServiceName());
		JSONArray jsonParams = JSONArray.fromArray(invoker.params);
		invoker.result = clientService.execute(invoker.methodName, jsonParams);
		return invoker;
	}

	public IFramework getFramework() {
		return framework;
	}

	public void setFramework(IFramework framework) {
		this.framework = framework;
	}

	/**
	 * Delegates to FreeQueryModule; the pool cache service and pool info below also delegate.
	 */
	@Override
	public void clearCache() {
		FreeQueryModule.getInstance().clearCache();
	}
	
	@Override
	public IClearPoolCacheService getClearPoolCacheService() {
		return ClearPoolCacheService.getInstance();
	}
	
	@Override
	public String getPoolsInfo() {
		return getDebugInfo();
	}
	
	/**
	 * Collects debug strings from eleven caches and pools into one JSON object under fixed labels,
	 * adds an Update time stamp, and formats the result through ConfigurationBuilder starting at
	 * indent 0.
	 */
	public static String getDebugInfo()
	{
		JSONObject obj = new JSONObject();
		obj.put("Update time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		int i = 0;
		// len, the order of ss and the keys array must stay aligned, since entry i of ss is stored
		// under keys[i]. Adding a source means raising len and inserting its label at the same
		// position.
		int len = 11;
		String[] ss = new String[len];
		ss[i++] = BusinessViewBO.getDebugInfo();
		ss[i++] = CellElement.getDebugInfo();
		ss[i++] = DBSQLResultStore.getDebugInfo();
		ss[i++] = FixedReportPoolFactory.getDebugInfo();
		ss[i++] = ExecutedReportPoolFactory.getDebugInfo();
		ss[i++] = FixedReportPool.getInstance().getDebugInfo();
		ss[i++] = ExecutedReportPool.getInstance().getDebugInfo();
		ss[i++] = BusinessViewBOPool.getInstance().getDebugInfo();
		ss[i++] = DBSQLResultStorePool.getInstance().getDebugInfo();
		ss[i++] = BaseQuararixKeyedPoolableObjectFactory.getDebugInfo();
		ss[i++] = ConnectionPool.getDebugInfo();
		final String[] keys = {
			"JVM BusinessViewBOMap",
			"JVM CellElementMap",
			"JVM DBSQLResultStoreMap",
			"FixedReportPoolCacheMap",
			"ExecutedReportPoolCacheMap",
			"FixedReportPool",
			"ExecutedReportPool",
			"BusinessViewBOPool",
			"DBSQLResultStorePool",
			"BaseQuararixKeyedPoolableObjectFactory",
			"ConnectionPool",
		};
		for(i = 0 ; i < len ; i++){
			// Only the last source, the connection pool, is parsed as a JSON array; every other
			// string is parsed as a JSON object.
			if(i == len-1)
				obj.put(keys[i], JSONArray.fromString(ss[i]));
			else
				obj.put(keys[i], JSONObject.fromString(ss[i]));
		}
		StringBuffer sb = new StringBuffer();
		ConfigurationBuilder.format(obj, sb, 0);
		return sb.toString();
	}
	
	/**
	 * For each node id, fetches its catalog path. For each path element not already seen in an
	 * earlier path, it then fetches attribute data types when a business object with that id
	 * exists, hidden-filter flags for FILTER-prefixed ids, and the element's children with their
	 * own flags. For example, two nodes under the same folder produce that folder's entries only
	 * once.
	 */
	public List<ClientRemoteInvoker> getCatalogElementPaths(List<String> nodeIds){
		
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
	    ClientRemoteInvoker invoker = null;
	    List<CatalogElement> elemList = new ArrayList<CatalogElement>();
	    for(String nodeId : nodeIds)
	    {
	    	invoker = executeInvoker(new ClientRemoteInvoker(
	    			"CatalogService", 
	    			"getCatalogElementPath", 
	    			new Object[] { nodeId }));
	    	ret.add(invoker);
	    	if(invoker.result != null){
		    	List<CatalogElement> tempList = (List<CatalogElement>)invoker.result;
		    	for(CatalogElement t : tempList) 
		    	{
		    		// Deduplication uses List.contains, so it depends on how CatalogElement
		    		// defines equals.
		    		if(elemList.contains(t))
		    			continue;
		    		elemList.add(t);
		    		// The business object is loaded directly through the DAO; only the data-type
		    		// call is recorded.
		    		BusinessObject obj = (BusinessObject)FreeQueryDAOFactory.getBusinessObjectDAO().load(t.getId());
		    		if(obj != null)
		    		{	
		    			invoker = executeInvoker(new ClientRemoteInvoker(
		    					"BusinessThemeService", 
		    					"getBusinessAttributesDataType", 
		    					new Object[] { t.getId() }));
		    			ret.add(invoker);
		    		}
		    		// FILTER-prefixed ids are matched by how the id string starts.
		    		if(!StringUtil.isNullOrEmpty(t.getId()) && t.getId().startsWith(CatalogElementType.FILTER.name())){
		    			invoker = executeInvoker(new ClientRemoteInvoker(
				    			"FilterService", 
				    			"isHiddenFilter", 
				    			new Object[] { t.getId() }));
		    			ret.add(invoker);
		    		}
		    		invoker = executeInvoker(new ClientRemoteInvoker(
		    				"CatalogService", 
		    				"getChildElements", 
		    				new Object[] { t.getId() }));
		    		ret.add(invoker);
		    		List<CatalogElement> list = (List<CatalogElement>)invoker.getResult();
		    		for(CatalogElement ce: list){
		    			if(!StringUtil.isNullOrEmpty(ce.getId()) && ce.getId().startsWith(CatalogElementType.FILTER.name())){
			    			invoker = executeInvoker(new ClientRemoteInvoker(
					    			"FilterService", 
					    			"isHiddenFilter", 
					    			new Object[] { ce.getId() }));
			    			ret.add(invoker);
			    		}
		    		}
		    	}
	    	}
	    	// The node itself gets a hidden-filter check after its path, even when the path result
	    	// was null.
	    	if(!StringUtil.isNullOrEmpty(nodeId) && nodeId.startsWith(CatalogElementType.FILTER.name())){
    			invoker = executeInvoker(new ClientRemoteInvoker(
		    			"FilterService", 
		    			"isHiddenFilter", 
		    			new Object[] { nodeId }));
    			ret.add(invoker);
    		}
	    }
		return ret;
	}
	
	/**
	 * Returns an empty list for a null or empty selection. Otherwise each node gets six calls in a
	 * fixed order, so three nodes give 18 entries, with isCurrentUserAdmin repeated for every
	 * node.
	 */
	public List<ClientRemoteInvoker> addPermissionTreeNodes(String roleId, List<String> selectedIds){
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		if(selectedIds == null || selectedIds.size() == 0)
			return ret;
	    ClientRemoteInvoker invoker = null;
	    for(String nodeId : selectedIds)
	    {
	    	invoker = executeInvoker(new ClientRemoteInvoker(
	    			"CatalogService", 
	    			"isCatalogElementAccessible", 
	    			new Object[] { nodeId, "GRANT" }));
	    	ret.add(invoker);
	    	invoker = executeInvoker(new ClientRemoteInvoker(
	    			"CatalogService", 
	    			"canInherited", 
	    			new Object[] { nodeId }));
	    	ret.add(invoker);
	    	invoker = executeInvoker(new ClientRemoteInvoker(
	    			"UserService", 
	    			"isCurrentUserAdmin", 
	    			new Object[] {  }));
	    	ret.add(invoker);
	    	invoker = executeInvoker(new ClientRemoteInvoker(
	    			"CatalogService", 
	    			"getCurrentUserGrantablePurviewTypes", 
	    			new Object[] { nodeId }));
	    	ret.add(invoker);
	    	invoker = executeInvoker(new ClientRemoteInvoker(
	    			"CatalogService", 
	    			"getAssignedPermissionItemsByRole", 
	    			new Object[] { roleId, nodeId }));
	    	ret.add(invoker);
	    	// Takes the node before the role, the reverse of the call before it.
	    	invoker = executeInvoker(new ClientRemoteInvoker(
	    			"CatalogService", 
	    			"getInheritedPermissionsByRole", 
	    			new Object[] { nodeId, roleId }));
	    	ret.add(invoker);
	    }
		return ret;		
	}
	
	/**
	 * Opens the report in the page and fetches its path, the macros of both the report and the
	 * page, and its refresh time: five entries.
	 */
	public List<ClientRemoteInvoker> openInsightReport(String reportId, String pageId){
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"InsightService", 
				"openQuery", 
				new Object[] { reportId, pageId}));
		
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService", 
				"getCatalogElementPath", 
				new Object[] { reportId}));
		
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"MacroService", 
				"getMacroModulesByResId", 
				new Object[] { reportId}));

		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"MacroService", 
				"getMacroModulesByResId", 
				new Object[] { pageId }));

		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"InsightService", 
				"getInsightRefreshTimeByReportId", 
				new Object[] { reportId }));
		
		ret.add(invoker);
		
		return ret;
	}
	
	/**
	 * Serialises every loaded extension into a JSON array string, one object per extension with
	 * its name, alias, description, version, directories, build info and priority.
	 */
	@Override
	public String getExtensionsInfo(){
		JSONArray result = new JSONArray();
		List<Extension> exts = ExtensionManager.getInstance().getExtensions();
		for(Extension ext : exts){
			JSONObject item = new JSONObject();
			item.put("name", ext.getName());
			item.put("alias", ext.getAlias());
			item.put("desc", ext.getDesc());
			item.put("version", ext.getVersion());
			String dir = null;
			// The canonical path is preferred; if resolving it fails, the absolute path is used
			// instead.
			try {
				dir = ext.getDir().getCanonicalPath();
			} catch (IOException e) {
				dir = ext.getDir().getAbsolutePath();
			}
			// Backslashes become forward slashes, so Windows paths look the same as others.
			item.put("loadDir",  dir.replace('\\', '/'));
			item.put("rawDir", ext.getSrcDir().replace('\\', '/'));
			item.put("buildInfo", ext.getBuildInfo());
			item.put("priority", ext.getPriority());
			result.put(item);
		}
		return result.toString();
	}

	/**
	 * Opens a combined query and attaches a new simple report to it. The openCombinedQuery result
	 * is an array holding the query's client id and its business view id. The created report's
	 * client id then ties the two together through initFromBizViewEx and setSimpleReportClientId,
	 * which need that id and so come after createSimpleReport.
	 */
	public List<ClientRemoteInvoker> openCombinedQuery(String queryId,
			String pageId) {
		
		List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"ConfigClientService", "getSystemConfigs", new String[] { }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CombinedQueryService",
				"openCombinedQuery",
				new String[] { queryId,pageId }));
		// The result is read before the invoker is added, but the entry still lands in call order.
		Object[] result = (Object[]) invoker.getResult();
		String combinedQueryClientId = (String) result[0];
		String bizViewId = (String) result[1];
		ret.add(invoker);
		
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CatalogService",
				"getCatalogElementPath",
				new String[] { queryId }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CombinedQueryService",
				"createSimpleReport",
				new String[] { combinedQueryClientId }));
		ClientReportView clientReportView = (ClientReportView) invoker.getResult();
		String simpleReportClientId = clientReportView.getClientId();
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CombinedQueryService",
				"initFromBizViewEx",
				new Object[] { combinedQueryClientId, simpleReportClientId, bizViewId, true }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CombinedQueryService",
				"setSimpleReportClientId",
				new Object[] { combinedQueryClientId, simpleReportClientId }));
		ret.add(invoker);
		return ret;
	}

	/**
	 * Creates the condition panel for a combined query; the init result array carries the panel
	 * client id at index 0 and the expression define at index 2. A non-empty define is applied to
	 * the panel and read back, giving three entries; otherwise there is just one.
	 */
	public List<ClientRemoteInvoker> initCombinedNewCondiitionPanel(
			String combinedQueryClientId) 
		{
			List<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
			ClientRemoteInvoker invoker = executeInvoker(new ClientRemoteInvoker(
					"CombinedQueryService",
					"initConditionPanel",
					new Object[] { combinedQueryClientId }));
			ret.add(invoker);
			Object[] conditionResult = (Object[]) invoker.getResult();
			String condPanelClientId = (String) conditionResult[0];
			String expressionDefine = (String) conditionResult[2];
			if(!StringUtil.isNullOrEmpty(expressionDefine)){
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ConditionPanelService",
						"updateCondtion",
						new Object[] { condPanelClientId,expressionDefine }));
				ret.add(invoker);
				invoker = executeInvoker(new ClientRemoteInvoker(
						"ConditionPanelService",
						"getExpressionDefine",
						new Object[] { condPanelClientId }));
				ret.add(invoker);
			}
			
			return ret;
	}

	/**
	 * Copies parameter values from a combined query's parameter and condition panels onto the
	 * parameter panel, each with its cascade, then refreshes the condition panel and reads the
	 * parameter layout. On later syncs the condition parameters keep their current values. On the
	 * first sync each one is set from either its default or its current value, by the rules below.
	 */
	public List<ClientRemoteInvoker> syncConditionPanelParams(
			String combinedQueryClientId, boolean isFirst, String paramPanelClientId, 
			String conditionPanelClientId, String paramSettingStr) {
		ArrayList<ClientRemoteInvoker> ret = new ArrayList<ClientRemoteInvoker>();
		ClientRemoteInvoker invoker = null;
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CombinedQueryService",
				"syncConditionPanelParams",
				new Object[] { combinedQueryClientId,isFirst }));
		ret.add(invoker);
		Object[] paramsResult = (Object[]) invoker.getResult();
		List<IParameter> paramParams = (List<IParameter>) paramsResult[0];
		List<IParameter> conditionParams = (List<IParameter>) paramsResult[1];
		
		// Maps a parameter id to a two-item list of value, then display value; a condition
		// parameter with the same id as a panel parameter replaces that entry.
		Map<String, List<String>> paramsMap = new HashMap<String, List<String>>();
		for(IParameter param : paramParams){
			List<String> list = new ArrayList<String>();
			list.add(param.getValue());
			list.add(param.getDisplayValue());
			paramsMap.put(param.getId(), list);
		}
		
		//把涉及过滤器的参数值放进去
		if(!isFirst){
			for(IParameter param : conditionParams){
				List<String> list = new ArrayList<String>();
				list.add(param.getValue());
				list.add(param.getDisplayValue());
				paramsMap.put(param.getId(), list);
			}
		}else{
			// Here defaults stay on for any setting other than exactly "false", including a
			// missing one, whereas refreshDataWithDefault requires exactly "true". For example,
			// "yes" means defaults on here and off there.
			boolean parameterDefault = true;
			String systemConfigParameterDefault = SystemConfigService.getInstance().getValue(SysParams.PARAMETER_DEFAULT.name());
			if("false".equals(systemConfigParameterDefault)){//只有明确指定了为false才认为是不应用默认值
				parameterDefault = false;
			}
			// paramSettingStr lists full ids under applyDefaultValueParams and
			// noApplyDefaultValueParams; a missing array counts as empty.
			JSONObject paramSetting = JSONObject.fromString(paramSettingStr);
			JSONArray applyDefaultValueParamsArr = paramSetting.optJSONArray("applyDefaultValueParams");
			JSONArray noApplyDefaultValueParamsArr = paramSetting.optJSONArray("noApplyDefaultValueParams");
			Set<String> applyDefaultValueParamsSet = new HashSet<String>();
			Set<String> noApplyDefaultValueParamsSet = new HashSet<String>();
			if(applyDefaultValueParamsArr != null){
				for(int i = 0; i < applyDefaultValueParamsArr.length(); i ++){
					// only the part after the last '.' is compared with the parameter name
					String id = applyDefaultValueParamsArr.optString(i);
					if(!StringUtil.isNullOrEmpty(id)){
						// For example, "q1.region" is stored as "region", and an id without a dot
						// is kept whole because lastIndexOf returns -1.
						applyDefaultValueParamsSet.add(id.substring(id.lastIndexOf(".") + 1));
					}
				}
			}
			if(noApplyDefaultValueParamsArr != null){
				for(int i = 0; i < noApplyDefaultValueParamsArr.length(); i ++){
					String id = noApplyDefaultValueParamsArr.optString(i);
					if(!StringUtil.isNullOrEmpty(id)){
						// only the part after the last '.' is compared with the parameter name
						noApplyDefaultValueParamsSet.add(id.substring(id.lastIndexOf(".") + 1));
					}
				}
			}
			for(IParameter param : conditionParams){
				boolean useDefault;
				String paramName = param.getName();
				// A name found in both lists takes the default, since the apply set is checked
				// first.
				if(applyDefaultValueParamsSet.contains(paramName)){
					useDefault = true;//应用了默认值的参数，使用默认值
				}else if(noApplyDefaultValueParamsSet.contains(paramName)){
					useDefault = false;//没有应用了默认值的参数，不使用默认值
				}else{
					useDefault = parameterDefault;//参数不确定是否需要加载默认值的参数，按系统设置处理
				}
				if(useDefault){
					invoker = executeInvoker(new ClientRemoteInvoker(
							"ParameterPanelService",
							"getParamDefaultValue",
							new Object[] { paramPanelClientId,param.getId() }));
					ret.add(invoker);
					List<String> defaultValues = (List<String>) invoker.getResult();//默认值的第一项是value，第二项是displayValue
					// The service result is stored as is, so an entry with fewer than two items is
					// skipped below.
					paramsMap.put(param.getId(), defaultValues);
				}else{
					List<String> list = new ArrayList<String>();
					list.add(param.getValue());
					list.add(param.getDisplayValue());
					paramsMap.put(param.getId(), list);
				}
			}
		}
		// HashMap order, not panel order, decides the order of the setParamInternal cascades.
		for(String paramId : paramsMap.keySet()){
			List<String> list = paramsMap.get(paramId);
			if(list != null && list.size() > 1){
				setParamInternal(paramPanelClientId, paramId, list.get(0), list.get(1), ret);
			}
		}
		
		// Runs only after all the values and cascades above have been set.
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CombinedQueryService",
				"updateConditionPanel",
				new Object[] { combinedQueryClientId,conditionPanelClientId }));
		ret.add(invoker);
		invoker = executeInvoker(new ClientRemoteInvoker(
				"CombinedQueryService",
				"getParamLayout",
				new Object[] { combinedQueryClientId }));
		ret.add(invoker);
		return ret;
	}

	
}
