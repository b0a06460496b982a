/*
 * Builds a Jetty handler whose behaviour lives in Clojure functions of the
 * ralrinor.instrumented-jetty namespace, which is loaded once when the class initializes. The
 * constructor passes the config map to -init and keeps element 1 of its result in the handler
 * field. Every other method looks up its Var at call time and invokes the function with this
 * instance as the first argument, followed by the Java arguments. Overloaded methods first try a
 * Var whose name carries a type suffix, then the shared unsuffixed Var, then the superclass.
 * Return values are cast or unboxed to the Java return type.
 */
package ralrinor.adapter;

import clojure.lang.IFn;
import clojure.lang.Numbers;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.Map;

// Each method calls the matching function of ralrinor.instrumented-jetty when it is bound,
// otherwise the superclass implementation; the constructor and handle have no superclass to fall
// back on.
public class RequestHandler extends org.eclipse.jetty.server.handler.AbstractHandler {

	/**
	 * Each Var is looked up again on every call rather than cached as a function. Redefining a
	 * function in the namespace takes effect on live instances, and an unbound Var falls back to
	 * the superclass, except for -init and -handle. A Var bound to something that is not an IFn
	 * fails with ClassCastException at the call.
	 */
	private static final Var initVar = Var.internPrivate("ralrinor.instrumented-jetty", "-init");
	private static final Var stopVar = Var.internPrivate("ralrinor.instrumented-jetty", "-stop");
	private static final Var addLifeCycleListenerVar = Var.internPrivate("ralrinor.instrumented-jetty", "-addLifeCycleListener");
	private static final Var isStoppedVar = Var.internPrivate("ralrinor.instrumented-jetty", "-isStopped");
	private static final Var setStopTimeoutVar = Var.internPrivate("ralrinor.instrumented-jetty", "-setStopTimeout");
	private static final Var handleVar = Var.internPrivate("ralrinor.instrumented-jetty", "-handle");
	private static final Var updateBeanVar = Var.internPrivate("ralrinor.instrumented-jetty", "-updateBean");
	private static final Var addManagedVar = Var.internPrivate("ralrinor.instrumented-jetty", "-addManaged");
	private static final Var removeEventListenerVar = Var.internPrivate("ralrinor.instrumented-jetty", "-removeEventListener");
	private static final Var getServerVar = Var.internPrivate("ralrinor.instrumented-jetty", "-getServer");
	private static final Var containsVar = Var.internPrivate("ralrinor.instrumented-jetty", "-contains");
	private static final Var dumpThisVar = Var.internPrivate("ralrinor.instrumented-jetty", "-dumpThis");
	private static final Var setBeansVar = Var.internPrivate("ralrinor.instrumented-jetty", "-setBeans");
	private static final Var removeBeanVar = Var.internPrivate("ralrinor.instrumented-jetty", "-removeBean");
	private static final Var toStringVar = Var.internPrivate("ralrinor.instrumented-jetty", "-toString");
	private static final Var doStopVar = Var.internPrivate("ralrinor.instrumented-jetty", "-doStop");
	private static final Var getBeansVar = Var.internPrivate("ralrinor.instrumented-jetty", "-getBeans");
	private static final Var getStateVar = Var.internPrivate("ralrinor.instrumented-jetty", "-getState");
	private static final Var addBeanVar = Var.internPrivate("ralrinor.instrumented-jetty", "-addBean");
	private static final Var destroyVar = Var.internPrivate("ralrinor.instrumented-jetty", "-destroy");
	private static final Var getStopTimeoutVar = Var.internPrivate("ralrinor.instrumented-jetty", "-getStopTimeout");
	private static final Var isStoppingVar = Var.internPrivate("ralrinor.instrumented-jetty", "-isStopping");
	private static final Var isStartedVar = Var.internPrivate("ralrinor.instrumented-jetty", "-isStarted");
	private static final Var startVar = Var.internPrivate("ralrinor.instrumented-jetty", "-start");
	private static final Var updateBeansVar = Var.internPrivate("ralrinor.instrumented-jetty", "-updateBeans");
	private static final Var dumpVar = Var.internPrivate("ralrinor.instrumented-jetty", "-dump");
	private static final Var dumpBeansVar = Var.internPrivate("ralrinor.instrumented-jetty", "-dumpBeans");
	private static final Var isStartingVar = Var.internPrivate("ralrinor.instrumented-jetty", "-isStarting");
	private static final Var setServerVar = Var.internPrivate("ralrinor.instrumented-jetty", "-setServer");
	private static final Var cloneVar = Var.internPrivate("ralrinor.instrumented-jetty", "-clone");
	private static final Var isRunningVar = Var.internPrivate("ralrinor.instrumented-jetty", "-isRunning");
	private static final Var manageVar = Var.internPrivate("ralrinor.instrumented-jetty", "-manage");
	private static final Var hashCodeVar = Var.internPrivate("ralrinor.instrumented-jetty", "-hashCode");
	private static final Var isManagedVar = Var.internPrivate("ralrinor.instrumented-jetty", "-isManaged");
	private static final Var removeLifeCycleListenerVar = Var.internPrivate("ralrinor.instrumented-jetty", "-removeLifeCycleListener");
	private static final Var removeBeansVar = Var.internPrivate("ralrinor.instrumented-jetty", "-removeBeans");
	private static final Var doStartVar = Var.internPrivate("ralrinor.instrumented-jetty", "-doStart");
	private static final Var addEventListenerVar = Var.internPrivate("ralrinor.instrumented-jetty", "-addEventListener");
	private static final Var isFailedVar = Var.internPrivate("ralrinor.instrumented-jetty", "-isFailed");
	private static final Var dumpStdErrVar = Var.internPrivate("ralrinor.instrumented-jetty", "-dumpStdErr");
	private static final Var equalsVar = Var.internPrivate("ralrinor.instrumented-jetty", "-equals");
	private static final Var unmanageVar = Var.internPrivate("ralrinor.instrumented-jetty", "-unmanage");
	private static final Var getBeanVar = Var.internPrivate("ralrinor.instrumented-jetty", "-getBean");
	/**
	 * The suffixed Vars let each overload of getBeans, addBean and dump be defined separately.
	 * When none of them is bound, the unsuffixed Var of the same base name serves every overload,
	 * so that one function must accept each arity it may receive.
	 */
	private static final Var getBeansVoidVar = Var.internPrivate("ralrinor.instrumented-jetty", "-getBeans-void");
	private static final Var getBeansClassVar = Var.internPrivate("ralrinor.instrumented-jetty", "-getBeans-Class");
	private static final Var addBeanObjectVar = Var.internPrivate("ralrinor.instrumented-jetty", "-addBean-Object");
	private static final Var addBeanObjectBooleanVar = Var.internPrivate("ralrinor.instrumented-jetty", "-addBean-Object-boolean");
	private static final Var dumpVoidVar = Var.internPrivate("ralrinor.instrumented-jetty", "-dump-void");
	private static final Var dumpAppendableStringVar = Var.internPrivate("ralrinor.instrumented-jetty", "-dump-Appendable-String");
	private static final Var dumpAppendableVar = Var.internPrivate("ralrinor.instrumented-jetty", "-dump-Appendable");

	/**
	 * Set once in the constructor from element 1 of the -init result, and never reassigned because
	 * it is final. No method in this class reads it, so it is there only for callers and for the
	 * Clojure functions that receive this instance.
	 */
	public final Object handler;

	static {
		// This runs once, at class initialization, before any constructor or method can read a
		// Var, so the namespace's definitions are bound by the time they are looked up. The hyphen
		// of the namespace name appears as an underscore in the resource path, as Clojure's loader
		// expects. If loading throws, class initialization fails and the class cannot be used.
		RT.var("clojure.core", "load").invoke("/ralrinor/instrumented_jetty");
	}

	/**
	 * As in handle, there is no superclass fallback here. An unbound -init throws
	 * UnsupportedOperationException.
	 */
	public RequestHandler(final Map config) {
		// The AbstractHandler constructor runs before any Clojure code. -init receives only the
		// config map and not this instance, unlike every other delegated function.
		super();
		IFn initFn = (IFn) (initVar.isBound() ? initVar.get() : null);
		if(initFn == null) throw new UnsupportedOperationException("ralrinor.instrumented-jetty/-init not defined");
		Object ret = initFn.invoke(config);
		RT.nth(ret, 0);
		// The -init result must support indexed access with at least two elements, or RT.nth fails
		// and construction aborts. For example, returning [nil h] stores h here.
		this.handler = RT.nth(ret, 1);
	}

	@Override
	public void stop(org.eclipse.jetty.util.component.LifeCycle lifeCycle) throws Exception {
		// Lifecycle overrides such as this one receive this instance as their first argument, so a
		// function can read its public handler field.
		IFn stopFn = (IFn) (stopVar.isBound() ? stopVar.get() : null);
		if(stopFn == null) super.stop(lifeCycle);
		else stopFn.invoke(this, lifeCycle);
	}

	@Override
	public void addManaged(org.eclipse.jetty.util.component.LifeCycle lifeCycle) {
		IFn addManagedFn = (IFn) (addManagedVar.isBound() ? addManagedVar.get() : null);
		if(addManagedFn == null) super.addManaged(lifeCycle);
		else addManagedFn.invoke(this, lifeCycle);
	}

	@Override
	public void addEventListener(org.eclipse.jetty.util.component.Container.Listener listener) {
		IFn addEventListenerFn = (IFn) (addEventListenerVar.isBound() ? addEventListenerVar.get() : null);
		if(addEventListenerFn == null) super.addEventListener(listener);
		else addEventListenerFn.invoke(this, listener);
	}

	/**
	 * This returns void, so any value returned by -handle is dropped. Nothing here marks
	 * baseRequest as handled, so that is left entirely to the function.
	 */
	@Override
	public void handle(String target, org.eclipse.jetty.server.Request baseRequest, javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
		IFn handleFn = (IFn) (handleVar.isBound() ? handleVar.get() : null);
		if(handleFn == null) throw new UnsupportedOperationException("ralrinor.instrumented-jetty/-handle not defined");
		handleFn.invoke(this, target, baseRequest, request, response);
	}

	@Override
	public void updateBean(java.lang.Object oldBean, java.lang.Object newBean) {
		IFn updateBeanFn = (IFn) (updateBeanVar.isBound() ? updateBeanVar.get() : null);
		if(updateBeanFn == null) super.updateBean(oldBean, newBean);
		else updateBeanFn.invoke(this, oldBean, newBean);
	}

	@Override
	public void setStopTimeout(long stopTimeout) {
		IFn setStopTimeoutFn = (IFn) (setStopTimeoutVar.isBound() ? setStopTimeoutVar.get() : null);
		// Numbers.num boxes the primitive long, so the function receives a Long, for example 30000
		// arrives as the Long 30000.
		if(setStopTimeoutFn == null) super.setStopTimeout(stopTimeout);
		else setStopTimeoutFn.invoke(this, Numbers.num(stopTimeout));
	}

	@Override
	public boolean isStopped() {
		IFn isStoppedFn = (IFn) (isStoppedVar.isBound() ? isStoppedVar.get() : null);
		// The result is cast to Boolean and then unboxed. A nil return fails with
		// NullPointerException, and a non-Boolean such as 1 fails with ClassCastException. Every
		// boolean-returning method in this class follows the same rule.
		return isStoppedFn == null ? super.isStopped() : (java.lang.Boolean) isStoppedFn.invoke(this);
	}

	@Override
	public void addLifeCycleListener(org.eclipse.jetty.util.component.LifeCycle.Listener listener) {
		IFn addLifeCycleListenerFn = (IFn) (addLifeCycleListenerVar.isBound() ? addLifeCycleListenerVar.get() : null);
		if(addLifeCycleListenerFn == null) super.addLifeCycleListener(listener);
		else addLifeCycleListenerFn.invoke(this, listener);
	}

	@Override
	public org.eclipse.jetty.server.Server getServer() {
		IFn getServerFn = (IFn) (getServerVar.isBound() ? getServerVar.get() : null);
		// The return value must be a Server or nil. nil passes the cast and reaches the caller as
		// null.
		return getServerFn == null ? super.getServer() : (org.eclipse.jetty.server.Server) getServerFn.invoke(this);
	}

	@Override
	public boolean contains(java.lang.Object bean) {
		IFn containsFn = (IFn) (containsVar.isBound() ? containsVar.get() : null);
		return containsFn == null ? super.contains(bean) : (java.lang.Boolean) containsFn.invoke(this, bean);
	}

	@Override
	public void dumpThis(java.lang.Appendable out) throws java.io.IOException {
		IFn dumpThisFn = (IFn) (dumpThisVar.isBound() ? dumpThisVar.get() : null);
		if(dumpThisFn == null) super.dumpThis(out);
		else dumpThisFn.invoke(this, out);
	}

	@Override
	public void setBeans(java.util.Collection beans) {
		IFn setBeansFn = (IFn) (setBeansVar.isBound() ? setBeansVar.get() : null);
		if(setBeansFn == null) super.setBeans(beans);
		else setBeansFn.invoke(this, beans);
	}

	@Override
	public boolean removeBean(java.lang.Object bean) {
		IFn removeBeanFn = (IFn) (removeBeanVar.isBound() ? removeBeanVar.get() : null);
		// As with isStopped, the function must return a Boolean, not merely a truthy value.
		return removeBeanFn == null ? super.removeBean(bean) : (java.lang.Boolean) removeBeanFn.invoke(this, bean);
	}

	@Override
	public java.lang.String toString() {
		IFn toStringFn = (IFn) (toStringVar.isBound() ? toStringVar.get() : null);
		// A nil return passes the String cast and becomes a null string for the caller.
		return toStringFn == null ? super.toString() : (java.lang.String) toStringFn.invoke(this);
	}

	@Override
	public void doStop() throws Exception {
		IFn doStopFn = (IFn) (doStopVar.isBound() ? doStopVar.get() : null);
		// When -doStop is bound, the superclass doStop does not run here. Any shutdown work it
		// performs then happens only if the function does it itself.
		if(doStopFn == null) super.doStop();
		else doStopFn.invoke(this);
	}

	@Override
	public java.util.Collection getBeans() {
		// Lookup order is -getBeans-void, then -getBeans, then the superclass. A shared -getBeans
		// is called here with one argument and from getBeans(Class) with two.
		IFn getBeansFn = (IFn) (getBeansVoidVar.isBound() ? getBeansVoidVar.get() : null);
		if(getBeansFn == null) {
			getBeansFn = (IFn) (getBeansVar.isBound() ? getBeansVar.get() : null);
			if(getBeansFn == null) {
				return super.getBeans();
			}
		}
		return (java.util.Collection) getBeansFn.invoke(this);
	}

	@Override
	public java.lang.String getState() {
		IFn getStateFn = (IFn) (getStateVar.isBound() ? getStateVar.get() : null);
		return getStateFn == null ? super.getState() : (java.lang.String) getStateFn.invoke(this);
	}

	@Override
	public boolean addBean(java.lang.Object bean) {
		// Lookup order is -addBean-Object, then -addBean, then the superclass. A plain -addBean
		// must also handle the three-argument call from addBean(Object, boolean).
		IFn addBeanFn = (IFn) (addBeanObjectVar.isBound() ? addBeanObjectVar.get() : null);
		if(addBeanFn == null) {
			addBeanFn = (IFn) (addBeanVar.isBound() ? addBeanVar.get() : null);
			if(addBeanFn == null) {
				return super.addBean(bean);
			}
		}
		return (java.lang.Boolean) addBeanFn.invoke(this, bean);
	}

	@Override
	public void destroy() {
		IFn destroyFn = (IFn) (destroyVar.isBound() ? destroyVar.get() : null);
		if(destroyFn == null) super.destroy();
		else destroyFn.invoke(this);
	}

	@Override
	public long getStopTimeout() {
		IFn getStopTimeoutFn = (IFn) (getStopTimeoutVar.isBound() ? getStopTimeoutVar.get() : null);
		// Any Number is accepted and narrowed by longValue, so a Double 2.9 becomes 2. A nil
		// return fails with NullPointerException.
		return getStopTimeoutFn == null ? super.getStopTimeout() : ((java.lang.Number) getStopTimeoutFn.invoke(this)).longValue();
	}

	@Override
	public boolean isStopping() {
		IFn isStoppingFn = (IFn) (isStoppingVar.isBound() ? isStoppingVar.get() : null);
		return isStoppingFn == null ? super.isStopping() : (java.lang.Boolean) isStoppingFn.invoke(this);
	}

	@Override
	public boolean isStarted() {
		IFn isStartedFn = (IFn) (isStartedVar.isBound() ? isStartedVar.get() : null);
		return isStartedFn == null ? super.isStarted() : (java.lang.Boolean) isStartedFn.invoke(this);
	}

	@Override
	public void start(org.eclipse.jetty.util.component.LifeCycle lifeCycle) throws Exception {
		IFn startFn = (IFn) (startVar.isBound() ? startVar.get() : null);
		if(startFn == null) super.start(lifeCycle);
		else startFn.invoke(this, lifeCycle);
	}

	@Override
	public void updateBeans(java.lang.Object[] oldBeans, java.lang.Object[] newBeans) {
		// Both arrays are passed to the function exactly as received, not converted to Clojure
		// sequences.
		IFn updateBeansFn = (IFn) (updateBeansVar.isBound() ? updateBeansVar.get() : null);
		if(updateBeansFn == null) super.updateBeans(oldBeans, newBeans);
		else updateBeansFn.invoke(this, oldBeans, newBeans);
	}

	@Override
	public void dump(java.lang.Appendable out, java.lang.String indent) throws java.io.IOException {
		// A shared -dump is called by three overloads with three, two and one arguments, from here
		// and the two dump methods below.
		IFn dumpFn = (IFn) (dumpAppendableStringVar.isBound() ? dumpAppendableStringVar.get() : null);
		if(dumpFn == null) {
			dumpFn = (IFn) (dumpVar.isBound() ? dumpVar.get() : null);
			if(dumpFn == null) {
				super.dump(out, indent);
				// Without this return, control would fall through and invoke a null function.
				return;
			}
		}
		dumpFn.invoke(this, out, indent);
	}

	@Override
	public void dumpBeans(java.lang.Appendable out, java.lang.String indent, java.util.Collection[] collections) throws java.io.IOException {
		IFn dumpBeansFn = (IFn) (dumpBeansVar.isBound() ? dumpBeansVar.get() : null);
		// The array of collections goes to the function unchanged, together with the output and
		// the indent.
		if(dumpBeansFn == null) super.dumpBeans(out, indent, collections);
		else dumpBeansFn.invoke(this, out, indent, collections);
	}

	@Override
	public boolean isStarting() {
		IFn isStartingFn = (IFn) (isStartingVar.isBound() ? isStartingVar.get() : null);
		return isStartingFn == null ? super.isStarting() : (java.lang.Boolean) isStartingFn.invoke(this);
	}

	@Override
	public void setServer(org.eclipse.jetty.server.Server server) {
		IFn setServerFn = (IFn) (setServerVar.isBound() ? setServerVar.get() : null);
		// When -setServer is bound, the superclass setter does not run, so getServer only reflects
		// the new server if -getServer or the function itself handles it.
		if(setServerFn == null) super.setServer(server);
		else setServerFn.invoke(this, server);
	}

	@Override
	public java.lang.Object clone() throws CloneNotSupportedException {
		IFn cloneFn = (IFn) (cloneVar.isBound() ? cloneVar.get() : null);
		// The function's result is returned without a cast, so -clone may return any object,
		// including nil.
		return cloneFn == null ? super.clone() : cloneFn.invoke(this);
	}

	@Override
	public boolean isRunning() {
		IFn isRunningFn = (IFn) (isRunningVar.isBound() ? isRunningVar.get() : null);
		return isRunningFn == null ? super.isRunning() : (java.lang.Boolean) isRunningFn.invoke(this);
	}

	@Override
	public int hashCode() {
		IFn hashCodeFn = (IFn) (hashCodeVar.isBound() ? hashCodeVar.get() : null);
		// The result is narrowed by intValue, so a Long 4294967297 (2^32 + 1) becomes 1.
		return hashCodeFn == null ? super.hashCode() : ((java.lang.Number) hashCodeFn.invoke(this)).intValue();
	}

	@Override
	public void manage(java.lang.Object bean) {
		IFn manageFn = (IFn) (manageVar.isBound() ? manageVar.get() : null);
		// manage, unmanage and isManaged are bound independently. Overriding one without the
		// others can leave them disagreeing about a bean's managed state.
		if(manageFn == null) super.manage(bean);
		else manageFn.invoke(this, bean);
	}

	@Override
	public boolean isManaged(java.lang.Object bean) {
		IFn isManagedFn = (IFn) (isManagedVar.isBound() ? isManagedVar.get() : null);
		return isManagedFn == null ? super.isManaged(bean) : (java.lang.Boolean) isManagedFn.invoke(this, bean);
	}

	@Override
	public void removeEventListener(org.eclipse.jetty.util.component.Container.Listener listener) {
		IFn removeEventListenerFn = (IFn) (removeEventListenerVar.isBound() ? removeEventListenerVar.get() : null);
		if(removeEventListenerFn == null) super.removeEventListener(listener);
		else removeEventListenerFn.invoke(this, listener);
	}

	@Override
	public void removeLifeCycleListener(org.eclipse.jetty.util.component.LifeCycle.Listener listener) {
		IFn removeLifeCycleListenerFn = (IFn) (removeLifeCycleListenerVar.isBound() ? removeLifeCycleListenerVar.get() : null);
		if(removeLifeCycleListenerFn == null) super.removeLifeCycleListener(listener);
		else removeLifeCycleListenerFn.invoke(this, listener);
	}

	@Override
	public void removeBeans() {
		IFn removeBeansFn = (IFn) (removeBeansVar.isBound() ? removeBeansVar.get() : null);
		// When -removeBeans is bound, none of the superclass removal runs here.
		if(removeBeansFn == null) super.removeBeans();
		else removeBeansFn.invoke(this);
	}

	@Override
	public void doStart() throws Exception {
		IFn doStartFn = (IFn) (doStartVar.isBound() ? doStartVar.get() : null);
		// When -doStart is bound, the superclass doStart does not run here. Any work it performs
		// to start contained beans happens only if the function does it.
		if(doStartFn == null) super.doStart();
		else doStartFn.invoke(this);
	}

	@Override
	public boolean isFailed() {
		IFn isFailedFn = (IFn) (isFailedVar.isBound() ? isFailedVar.get() : null);
		return isFailedFn == null ? super.isFailed() : (java.lang.Boolean) isFailedFn.invoke(this);
	}

	@Override
	public void dumpStdErr() {
		IFn dumpStdErrFn = (IFn) (dumpStdErrVar.isBound() ? dumpStdErrVar.get() : null);
		// The function alone decides what is written and where. Nothing is returned to the caller.
		if(dumpStdErrFn == null) super.dumpStdErr();
		else dumpStdErrFn.invoke(this);
	}

	@Override
	public boolean equals(java.lang.Object other) {
		IFn equalsFn = (IFn) (equalsVar.isBound() ? equalsVar.get() : null);
		// -equals and -hashCode are looked up separately. Binding only one of them leaves the
		// other on the superclass behaviour, so equal instances may not hash alike.
		return equalsFn == null ? super.equals(other) : (java.lang.Boolean) equalsFn.invoke(this, other);
	}

	@Override
	public void unmanage(java.lang.Object bean) {
		IFn unmanageFn = (IFn) (unmanageVar.isBound() ? unmanageVar.get() : null);
		if(unmanageFn == null) super.unmanage(bean);
		else unmanageFn.invoke(this, bean);
	}

	@Override
	public java.lang.Object getBean(java.lang.Class type) {
		IFn getBeanFn = (IFn) (getBeanVar.isBound() ? getBeanVar.get() : null);
		// The result is returned uncast as Object, so the function need not return an instance of
		// the requested type.
		return getBeanFn == null ? super.getBean(type) : getBeanFn.invoke(this, type);
	}

	@Override
	public java.util.Collection getBeans(java.lang.Class type) {
		// Lookup order is -getBeans-Class, then -getBeans, then the superclass. The class object
		// is passed as the second argument.
		IFn getBeansFn = (IFn) (getBeansClassVar.isBound() ? getBeansClassVar.get() : null);
		if(getBeansFn == null) {
			getBeansFn = (IFn) (getBeansVar.isBound() ? getBeansVar.get() : null);
			if(getBeansFn == null) {
				return super.getBeans(type);
			}
		}
		return (java.util.Collection) getBeansFn.invoke(this, type);
	}

	@Override
	public boolean addBean(java.lang.Object bean, boolean managed) {
		// Lookup order is -addBean-Object-boolean, then -addBean, then the superclass.
		IFn addBeanFn = (IFn) (addBeanObjectBooleanVar.isBound() ? addBeanObjectBooleanVar.get() : null);
		if(addBeanFn == null) {
			addBeanFn = (IFn) (addBeanVar.isBound() ? addBeanVar.get() : null);
			if(addBeanFn == null) {
				return super.addBean(bean, managed);
			}
		}
		// The flag is passed as a Boolean; a plain -addBean gets three arguments only from here.
		return (java.lang.Boolean) addBeanFn.invoke(this, bean, managed ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
	}

	@Override
	public void dump(java.lang.Appendable out) throws java.io.IOException {
		// Lookup order is -dump-Appendable, then -dump, then the superclass. No indent is passed,
		// so a shared -dump sees two arguments here.
		IFn dumpFn = (IFn) (dumpAppendableVar.isBound() ? dumpAppendableVar.get() : null);
		if(dumpFn == null) {
			dumpFn = (IFn) (dumpVar.isBound() ? dumpVar.get() : null);
			if(dumpFn == null) {
				super.dump(out);
				return;
			}
		}
		dumpFn.invoke(this, out);
	}

	@Override
	public java.lang.String dump() {
		// Lookup order is -dump-void, then -dump, then the superclass. The result must be a String
		// or nil, and a shared -dump is called here with only this instance.
		IFn dumpFn = (IFn) (dumpVoidVar.isBound() ? dumpVoidVar.get() : null);
		if(dumpFn == null) {
			dumpFn = (IFn) (dumpVar.isBound() ? dumpVar.get() : null);
			if(dumpFn == null) {
				return super.dump();
			}
		}
		return (java.lang.String) dumpFn.invoke(this);
	}

}
