/*
 * Base for check items: it holds an id and one CheckResult that subclasses fill through the
 * protected helpers. doCheck only clears that result and returns false, so an override that calls
 * it first starts from an empty result.
 */
package quararix.systemchecker.checker;

import quararix.composite.ClearPoolCacheService;
import quararix.freequery.client.config.ConfigClientService;
import quararix.systemchecker.CheckResult;
import quararix.systemchecker.IChecker;
import quararix.util.StringUtil;

public abstract class AbstractChecker implements IChecker {
	protected String id;
	/**
	 * The same instance is handed out by getCheckResult and cleared by resetItem.
	 */
	protected CheckResult result = new CheckResult();
	
	public AbstractChecker() {
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean doCheck() {
		// 重置检查项结果
		resetItem();
		return false;
	}

	@Override
	public CheckResult getCheckResult() {
		return result;
	}

	public void resetItem() {
		result.reset();
	}
	
	public String getLanguageValue(String name) {
		return StringUtil.getLanguageValue(name);
	}
	
	protected void setProblemCount(int problemCount) {
		result.setCount(problemCount);
	}
	
	protected void addDetail(String detail) {
		result.getDetails().add(detail);
	}
	
	/**
	 * Inserts at the given row and shifts later details down; getDetailsRowCount gives the current
	 * bound.
	 */
	protected void addDetail(int row, String detail) {
		result.getDetails().add(row, detail);
	}
	
	protected int getDetailsRowCount() {
		return result.getDetails().size();
	}
	
	protected void clearCache() {
		ConfigClientService.getInstance().clearCache();
		ClearPoolCacheService.getInstance().clearCache();
	}
}
