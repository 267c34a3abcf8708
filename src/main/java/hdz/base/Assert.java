/*
 * Static guard checks that throw the unchecked AssertException with the given message when a
 * condition fails, and otherwise return without effect, so callers can state preconditions in one
 * line.
 */
package hdz.base;

/**
 * 断言类 为了减少判断方法代码，所有没有返回值，但方法名以throw开头的方法，将有Assert类中统一表达 只有满足条件抛出异常
 */
public class Assert {

    public static void throwExceptionIfIsTrue(boolean conditon, String message) {
        if (conditon)
            throw new AssertException(message);
    }

    public static void throwExceptionIfNotTrue(boolean conditon, String message) {
        if (!conditon)
            throw new AssertException(message);
    }

    public static void throwExceptionIfIsNull(Object obj, String message) {
        if (obj == null)
            throw new AssertException(message);
    }

    public static void throwExceptionIfIsNullOrEmpty(Object obj, String message) {
        // Function.isNullOrEmpty decides what counts as empty here.
        if (Function.isNullOrEmpty(obj))
            throw new AssertException(message);
    }

    public static void throwExceptionIfNotContains(String bigString, String smallString, String message) {
        // A null bigString fails the check instead of throwing a NullPointerException.
        if (bigString == null || !bigString.contains(smallString))
            throw new AssertException(message);
    }

    public static void throwExceptionIfNotInstanceOfClass(Class<?> _class, Object target) {
        throwExceptionIfNotInstanceOfClass(_class, target, "the obj[" + target + "] is not instance of class[" + _class.getName() + "]");
    }

    public static void throwExceptionIfNotInstanceOfClass(Class<?> _class, Object target, String message) {
        // isInstance is false for null, so a null target always fails.
        if (!_class.isInstance(target))
            throw new AssertException(message);
    }

    public static void throwExceptionIfNotAssignable(Class<?> superType, Class<?> subType) {
        throwExceptionIfNotAssignable(superType, subType, "the subType[" + subType.getName() + "] is not assignable from superType[" + superType.getName() + "]");
    }

    public static void throwExceptionIfNotAssignable(Class<?> superType, Class<?> subType, String message) {
        // Passes when subType equals or extends superType: Integer against Number passes, Number
        // against Integer fails, and a null subType fails.
        if (subType == null || !superType.isAssignableFrom(subType))
            throw new AssertException(message);
    }
}
