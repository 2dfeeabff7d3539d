/*
 * Inspects array types by reflection: it reads the dimension count from the class name, gets the
 * length of each dimension by walking first elements, and finds the base element type by stepping
 * down one component type per dimension.
 */
package Miscs;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ArrayUtils {

	// Array class names start with one '[' per dimension, e.g. "[[I"
	private static short getArrayDimension(Class<?> arrayClass) {
		String className = arrayClass.getName();
		// For "[[I" the last '[' is at index 1, which gives 2; a non-array class has no '[' and
		// gives 0.
		return (short) (1 + className.lastIndexOf('['));
	}

	public static short getArrayDimension(Field field) {
		return getArrayDimension(field.getType());
	}

	public static short getArrayDimension(Object array) {
		return getArrayDimension(array.getClass());
	}

	public static int[] getArrayLength( Object array ) {
		short arrayDimension = ArrayUtils.getArrayDimension(array);
		
		int [] rval = new int [arrayDimension];
		
		Object current = array;
		for (int i = 0; i < arrayDimension; i++) {
			int len = Array.getLength(current);
			rval[i] = len;
			
			// Only element 0 is measured, so a jagged array reports the lengths of its first row;
			// an empty level leaves current unchanged, so new int[0][5] yields {0, 0}.
			if (len > 0) current = Array.get(current, 0);
		}
		
		return rval;
	}
	
	private static Class<?> getArrayType(Class<?> arrayClass, int dimension) {
		Class<?> componentType = arrayClass.getComponentType();
		for (int i = 1; i < dimension; i++) {
			componentType = componentType.getComponentType();
		}
		return componentType;
	}
	
	public static Class<?> getArrayType(Field field) {
		int dimension = getArrayDimension(field);
		return getArrayType(field.getType(), dimension);
	}
	
	public static Class<?> getArrayType(Object array) {
		int dimension = getArrayDimension(array);
		return getArrayType(array.getClass(), dimension);
	}
	
}
