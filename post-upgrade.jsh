// Runs the post-upgrade chain on the repository of the settings, as afterStartup would behind the licence check.
var state = quararix.state.StateModule.getInstance();
state.doStartRequest(new quararix.fake.FakeHttpRequest());
state.setSystemId("DEFAULT_SYS");
state.setCurrentUser(quararix.usermanager.UserManagerModule.getInstance().getUserById("SERVICE"));
var chain = quararix.composite.CompositeModule.class.getDeclaredMethod("doPostUpgrade", String.class, ClassLoader.class);
chain.setAccessible(true);
chain.invoke(quararix.composite.CompositeModule.getInstance(), "quararix.composite.postupgrade", quararix.composite.CompositeModule.class.getClassLoader());
quararix.repository.DAOModule.getInstance().close();
/exit
