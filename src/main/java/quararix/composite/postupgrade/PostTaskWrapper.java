/*
 * Adapts an ISimplePostTask to the BasePostTask flow, taking the task name, the resource location
 * and the target version from the wrapped object.
 */
package quararix.composite.postupgrade;

import java.io.IOException;

import quararix.repository.ISimplePostTask;

public class PostTaskWrapper extends BasePostTask {
	private final ISimplePostTask task;
	
	public PostTaskWrapper(ISimplePostTask task) {
		this.task = task;
	}
	
	@Override
	protected String getTaskName() {
		return task.getClass().getName();
	}
	
	@Override
	public void importResource(String fileName) throws IOException {
		// An absolute path is needed because the base resolves relative names against
		// PostTaskWrapper's package; a task in package a.b gets /a/b/ plus the file name.
		super.importResource("/" + task.getClass().getPackage().getName().replace('.', '/') + "/" + fileName);
	}
	
	@Override
	public String getNewVersion() {
		return task.getNewVersion();
	}

}
