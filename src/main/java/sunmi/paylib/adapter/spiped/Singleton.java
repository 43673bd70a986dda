/*
 * Hands out one instance per class, built on first request by reflection through a constructor
 * that may be private, and caches it in a map. The holder class defers building the registry until
 * first use.
 */
package sunmi.paylib.adapter.spiped;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

final class Singleton {

    private Singleton() {
    }

    private static class SingletonHolder {
        private static final Singleton INSTANCE = new Singleton();
    }

    public static <T> T getObjectInstance(Class<T> classType) {
        return SingletonHolder.INSTANCE.getObjectInstanceInner(classType, null);
    }

    /**
     * Constructor arguments matter only on the first request for classType; later calls return the
     * cached object and ignore them.
     */
    public static <T> T getObjectInstance(Class<T> classType, Class[] typeArr,Object... args) {
        return SingletonHolder.INSTANCE.getObjectInstanceInner(classType, typeArr,args);
    }

    private final Map<Class, Object> INSTANCE_MAP = new ConcurrentHashMap<>();

    private <T> T getObjectInstanceInner(Class<T> classType, Class[] typeArr,Object... args) {
        // The check is repeated inside the lock because another thread may store the instance in
        // between.
        if (INSTANCE_MAP.containsKey(classType)) {
            //noinspection unchecked
            return (T) INSTANCE_MAP.get(classType);
        }
        synchronized (INSTANCE_MAP) {
            if (INSTANCE_MAP.containsKey(classType)) {
                //noinspection unchecked
                return (T) INSTANCE_MAP.get(classType);
            }
            try {
                Constructor<T> constructor = classType.getDeclaredConstructor(typeArr);
                constructor.setAccessible(true);
                T t = constructor.newInstance(args);
                INSTANCE_MAP.put(classType, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //noinspection unchecked
        return (T) INSTANCE_MAP.get(classType);
    }
}
