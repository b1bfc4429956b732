/*
 * Lets a dynamic proxy forward calls to a wrapped target object by matching each called method's
 * name and parameter types against a class that the target's own class loader resolves. The proxy
 * argument is ignored.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DelegatingInvocationHandler implements InvocationHandler {
    public final Object target;

    public DelegatingInvocationHandler(Object obj) {
        this.target = obj;
    }

    // Resolves the called method again through the holder's class loader and invokes it on the target.
    @Override
    public final Object invoke(Object obj, Method method, Object[] objArr) throws Throwable {
        Object holder = this.target;
        ClassLoader classLoader = holder.getClass().getClassLoader();
        try {
            return Class.forName(method.getDeclaringClass().getName(), true, classLoader).getDeclaredMethod(method.getName(), method.getParameterTypes()).invoke(holder, objArr);
        } catch (InvocationTargetException e) {
            // Rethrows the target method's own exception unwrapped, so callers see it as if they
            // had called the target directly.
            throw e.getTargetException();
        } catch (ReflectiveOperationException e) {
            // Failures to find the class or method, or access errors, become unchecked exceptions
            // that name the method.
            throw new RuntimeException("Reflection failed for method " + method, e);
        }
    }
}
