package quararix.systemchecker;

public interface IChecker {
	/**
	 * 获取检测项Id
	 * @return
	 */
	String getId();
	
	/**
	 * 获取检查项显示名称
	 * @return
	 */
	String getName();
	
	/**
	 * 获取检查项说明
	 * @return
	 */
	String getDesc();
	
	/**
	 * 检测
	 * @return
	 */
	boolean doCheck();
	
	CheckResult getCheckResult();
	
	/**
	 * 返回该检测项是否有对应的修复操作
	 * @return
	 */
	boolean isCanFix();
	
	/**
	 * Pairs with isCanFix, which reports whether this check has a fix.
	 */
	boolean doFix();
}
