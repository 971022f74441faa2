package com.ixrezo.content.metrics.aspects.util;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.JoinPoint;

/**
 * Reflection utilities class. This class provides useful functionality for annotations
 * processing based on Reflection.
 */
public final class ReflectionUtils {

    private static final PrimitiveToBoxedType PRIMITIVE_TO_BOXED = new PrimitiveToBoxedType();



    private ReflectionUtils() {}




    /**
     * Returns the input annotation if any is found in the method being processed by the aspect
     * @param joinPoint Join point being intercepted via AOP
     * @param annotationType The annotation type to retrieve from the method.
     * @param <T> Generics for the specif type of annotation to search for.
     */
    public static <T extends Annotation> T retrieveAnnotationFrom(JoinPoint joinPoint, Class<T> annotationType) {
        return retrieveTargetMethodFrom(joinPoint).getAnnotation(annotationType);
    }

    /**
     * Returns all the occurrences of the annotation specified on all the methods of the class passed
     * as input argument.
     * @param clazz Class to scan for the input annotation.
     * @param annotationType The annotation type to retrieve from the method.
     * @param <T> Generics for the specif type of annotation to search for.
     */
    public static <T extends Annotation> List<T> scanClassMethodsForAnnotation(Class<?> clazz, Class<T> annotationType) {
        List<T> result = Lists.newArrayList();
        // getMethods sees only public methods, inherited ones included; annotations on non-public
        // methods are never collected.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            Annotation[] annotations = method.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                if (annotationType.isInstance(annotation)) {
                    // isInstance has already confirmed the type, so the unchecked cast cannot
                    // fail.
                    result.add((T) annotation);
                }
            }
        }
        return result;
    }

    private static Method retrieveTargetMethodFrom(JoinPoint joinPoint) {
        // Lookup runs on the unproxied class, whose own methods carry the annotations.
        Class<?> targetClass = unproxifyClass(retrieveTargetClassFrom(joinPoint));
        try {
            // Only the method name comes from the signature; parameter types are inferred from the
            // runtime arguments.
            return findMethod(targetClass, joinPoint.getSignature().getName(), retrieveArgTypesFrom(joinPoint));
        } catch (NoSuchMethodException e) {
            // The checked exception is rethrown unchecked with its cause kept, so advice need not
            // declare it.
            throw new RuntimeException(String.format("Unable to find method %s.%s(..)", targetClass.getName(), joinPoint.getSignature().getName()), e);
        }
    }

    /**
     * Returns the class of the object the join point runs on, or the declaring class of a static
     * method, which has no target object.
     */
    public static Class<?> retrieveTargetClassFrom(JoinPoint joinPoint) {
        return joinPoint.getTarget() != null ? joinPoint.getTarget().getClass() : joinPoint.getSignature().getDeclaringType();
    }

    public static Class<?> unproxifyClass(Class<?> clazz) {
        // Everything from the first "$$" is dropped, e.g. "a.B$$Gen$$1" becomes "a.B". That name
        // must load through this class's loader, or a RuntimeException is thrown.
        if (clazz.getName().contains("$$")) {
            try {
                return Class.forName(clazz.getName().substring(0, clazz.getName().indexOf("$$")));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Cannot unproxify class: " + clazz.getName());
            }
        } else {
            return clazz;
        }
    }

    private static Method findMethod(Class<?> targetClass, final String methodName, Class<?>[] parameters) throws NoSuchMethodException {

        if(methodName == null){
            throw new NullPointerException("methodName is null");
        }

        //if we are lucky, use the Java API
        Method result = findMethodJavaApi(targetClass, methodName, parameters);
        if(result != null){
            return result;
        }

        //inspect all the methods that include methodName
        List<Method> methods = findMethodsWithPredicate(targetClass, new Predicate<Method>() {
            @Override
            public boolean apply(Method method) {
                return methodName.equals(method != null ? method.getName() : "<null>");
            }
        });

        // A single name match is returned without checking its parameters.
        if(methods.size() == 1){
            return methods.get(0);
        }

        return findMethodWithCompatibleParams(methods, parameters);
    }

    /**
     * Tries to use the standard Java Api to find the desired method.
     * <pre>
     * This is the first step and more efficient in finding methods.
     * If the right quantity of parameters is passed and the values are exactly
     * as they are expected by the signature of the method we are set and the method is
     * returned.
     * When the quantity of parameters is wrong or the classes of the parameters actually passed
     * are not the exact classes expected in the signature of the method (type hierarchies, 
     * primitive types with autoboxing...) we move onto the second step.
     * </pre>
     * @param targetClass The class to scan for looking for the desired method.
     * @param methodName The name of the method to find.
     * @param parameters Types of the parameters to use in the search.
     * @return A pointer to the Method object being searched if found. Null otherwise.
     */
    private static Method findMethodJavaApi(final Class<?> targetClass, final String methodName, final Class<?>[] parameters) {
        try {
            return targetClass.getMethod(methodName, parameters);
        } catch (NoSuchMethodException e) {
            try {
                return targetClass.getDeclaredMethod(methodName, parameters);
            } catch (NoSuchMethodException e1) {
                return null;
            }
        }
    }

    private static List<Method> findMethodsWithPredicate(Class targetClass, Predicate<Method> filter) {

        List<Method> result = Lists.newArrayList();

        for(Method m : targetClass.getDeclaredMethods()){
            if(filter.apply(m)){
                result.add(m);
            }
        }

        return result;
    }

    private static Method findMethodWithCompatibleParams(List<Method> methods, Class[] parameters) throws NoSuchMethodException {

        Method result = null;
        boolean paramsOk;
        for(Method m : methods){
            Class[] candidateParams = m.getParameterTypes();
            // Arity must match exactly; varargs get no special treatment.
            if(candidateParams.length != parameters.length){
                continue;
            }
            paramsOk = true;
            for (int p = 0; p < parameters.length; p++) {
                // A null argument fits any parameter but a primitive one.
                if (parameters[p] == null ? candidateParams[p].isPrimitive()
                        : !candidateParams[p].isAssignableFrom(parameters[p])){ //1st check to see if the types match up
                    // Runtime arguments are always boxed, so an int parameter must accept an
                    // Integer argument.
                    if(!PRIMITIVE_TO_BOXED.isAutoboxable(candidateParams[p], parameters[p])){ //2nd check for autoboxing types
                        paramsOk = false;
                        break;
                    }
                }
            }
            if(paramsOk){
                if(result == null){
                    result = m;
                }
                else{
                    // An ambiguous match fails instead of picking one, e.g. foo(Object) and
                    // foo(String) both accept a String argument.
                    throw new NoSuchMethodException(String.format("Two methods could match the search %s and %s", result, m));
                }
            }
        }
        if(result == null){
            throw new NoSuchMethodException("No method founds for the provided parameters: " + Joiner.on(", ").useForNull("null").join(parameters));
        }

        return result;
    }

    private static Class[] retrieveArgTypesFrom(JoinPoint joinPoint) {
        Class[] argTypes = new Class[joinPoint.getArgs().length];
        for (int i = 0; i < argTypes.length; i++) {
            // An argument that is itself a Class object has the parameter type Class.class.
            if (joinPoint.getArgs()[i] instanceof Class) {
                argTypes[i] = Class.class;
            } else {
                 // A null argument has no runtime type and leaves a null entry.
                 argTypes[i] = joinPoint.getArgs()[i] != null ? joinPoint.getArgs()[i].getClass() : null;
            }
        }
        return argTypes;
    }


}
