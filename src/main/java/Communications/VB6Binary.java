package Communications;

import Annotations.DeserializeIgnore;
import Annotations.StaticArray;
import Annotations.StringSize;

import Miscs.ArrayUtils;
import Miscs.MessageLogger;
import Miscs.ParsingException;

import java.io.EOFException;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

public class VB6Binary {
    public void serialize(String filepath) throws ParsingException, IOException {
        /* Creating buffer */
        OutputBuffer fileBuffer = new OutputBuffer(filepath);
        try {
            serialize(fileBuffer);
        } finally {
            fileBuffer.close();
        }
    }
    
    public void serialize(OutputBuffer buffer) throws ParsingException, IOException {
        Field[] fields = getClass().getDeclaredFields();
        for (Field f : fields) {
            boolean mustProcessField = true;
            
            /* Skip the this$0 field the compiler adds to inner classes, which holds the enclosing instance */
            if (f.getName().compareTo("this$0") == 0) {
                mustProcessField = false;
            }
            
            /* Do not want to process the field */
            if (f.getAnnotation(DeserializeIgnore.class) != null) {
                mustProcessField = false;
            }
            
            if (mustProcessField) {
                MessageLogger.inform("Writing field '" + f.getName() + "'");
                
                /* Check for array management */
                if (f.getType().isArray()) {
                    writeProfundis(buffer, f);
                } else {
                    writeNext(buffer, getFieldValueMandatory(f), f.getAnnotations());
                }
            }
        }
    }
    
    private Object getFieldValue(Field f) throws ParsingException {
        /* Object values can be null, getting them */
        Object rval = null;
        try {
            rval = f.get(this);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            MessageLogger.stop(e);
        }
        
        return rval;
    }
    
    private Object getFieldValueMandatory(Field f) throws ParsingException {
        Object rval = getFieldValue(f);
        
        /* The field value was null */
        if (rval == null) {
            MessageLogger.stop("Field " + f.getName() + " is not set.");
        }
        
        return rval;
    }
    
    private void writeProfundis(OutputBuffer buffer, Field f) throws ParsingException, IOException {
        Object array = getFieldValueMandatory(f);
        
        /* Getting dimension of the array */
        int dimension = ArrayUtils.getArrayDimension(array);
        
        /* Getting sizes of all dimensions */
        int[] lengths = ArrayUtils.getArrayLength(array);
        
        MessageLogger.inform("Dim : " + dimension + ". Lengths : " + Arrays.toString(lengths));

        /* If array is static, sizes are not written */
        if (f.getAnnotation(StaticArray.class) == null) {        
            /* Dimension of the array */
            buffer.writeShort((short) dimension);

            /* Sizes of all dimensions, last dimension first */
            for (int i = dimension - 1; i >= 0; i--) {
                buffer.writeLong(lengths[i]);
            }
        }
        
        /* Will be used to iterate through all array */
        int counter[] = new int[dimension];
        int nbIteration = 1;
        for (int i = 0; i < dimension; i++) {
            nbIteration *= lengths[i];
        }
        
        /* Iterating */
        for (int i = 0; i < nbIteration; i++) {
            /* Getting current array to go through */
            Object currentArray = array;
            for (int j = 0; j < dimension - 1; j++) {
                currentArray = Array.get(currentArray, counter[j]);
            }
            
            /* Getting element of array */
            Object value = Array.get(currentArray, counter[dimension - 1]);
            writeNext(buffer, value, f.getAnnotations());
            incrementCounter(counter, lengths);
        }
    }
    
    private void writeNext(OutputBuffer buffer, Object value, Annotation[] annotations) throws ParsingException, IOException {        
        Class<?> type = value.getClass();
        
        /* Writing the good type */
        if (type.equals(String.class)) {
            /* Searching for StringSize annotation to know for string size */
            int i = 0;
            while (i < annotations.length) {
                Annotation currentAnnotation = annotations[i];
                
                if (currentAnnotation.annotationType().equals(StringSize.class)) {
                    buffer.writeString((String) value, ((StringSize) currentAnnotation).size());
                    i = annotations.length + 1;
                } else {
                    i++;
                }
            }
            
            /* We did not find the annotation to get string size, so we write the size before the string content */
            if (i == annotations.length) {
                buffer.writeString((String) value);
            }
        } else if (int.class.equals(type) || Integer.class.equals(type)) {
            buffer.writeInt((Integer) value);
        } else if (short.class.equals(type) || Short.class.equals(type)) {
            buffer.writeShort((Short) value);
        } else if (byte.class.equals(type) || Byte.class.equals(type)) {
            buffer.writeByte((Byte) value);
        } else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
            buffer.writeBoolean((Boolean) value);
        } else if (float.class.equals(type) || Float.class.equals(type)) {
            buffer.writeFloat((Float) value);
        } else if (double.class.equals(type) || Double.class.equals(type)) {
            buffer.writeDouble((Double) value);
        } else {
            /* Nested structure */
            ((VB6Binary) value).serialize(buffer);
        }
        
        MessageLogger.inform("Writing type : " + type + " with value : " + value);        
    }
    
    public void deserialize(String filepath) throws ParsingException, IOException {
        /* Creating buffer */
        InputBuffer fileBuffer = new InputBuffer(filepath);
        try {
            deserialize(fileBuffer);
        } finally {
            fileBuffer.close();
        }
    }
    
    public void deserialize(InputBuffer buffer) throws ParsingException, IOException {
        Field[] fields = getClass().getDeclaredFields();
        for (Field f : fields) {
            boolean mustProcessField = true;
            
            /* Skip the this$0 field the compiler adds to inner classes, which holds the enclosing instance */
            if (f.getName().compareTo("this$0") == 0) {
                mustProcessField = false;
            }
            
            /* Do not want to process the field */
            if (f.getAnnotation(DeserializeIgnore.class) != null) {
                mustProcessField = false;
            }
            
            if (mustProcessField) {
                MessageLogger.inform("Reading field '" + f.getName() + "'");
                
                /* Check for array management */
                if (f.getType().isArray()) {
                    Object tab = readProfundis(buffer, f);
                    
                    try {
                        f.set(this, tab);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        MessageLogger.stop(e);
                    }
                } else {
                    try {
                        f.set(this, readNext(buffer, f.getType(), f.getAnnotations()));
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        MessageLogger.stop(e);
                    } catch (EOFException e) {
                        MessageLogger.stop("EOF encounter while reading field '" + f.getName() + "'");
                    }
                }
            }
        }
    }
    
    private void incrementCounter(int[] counter, int[] lengths) {
        incrementCounter(counter, lengths, 0);
    }
    
    private void incrementCounter(int[] counter, int[] lengths, int index) {
        counter[index]++;
        if (counter[index] == lengths[index]) {
            counter[index] = 0;
            index++;
            if (index < counter.length) {
                incrementCounter(counter, lengths, index);
            }
        }
    }
    
    private Object readProfundis(InputBuffer buffer, Field f) throws ParsingException, IOException {
        Object newArray = null;
        int dimension;
        int[] lengths;
        
        /* Static array sizes are not in the file, they come from the already allocated field */
        if (f.getAnnotation(StaticArray.class) == null) {  
            /* Reading array dimension */
            dimension = buffer.readShort();
            
            /* The dimension in the file has to match the dimension of the field */
            int fieldDimension = 0;
            for (Class<?> c = f.getType(); c.isArray(); c = c.getComponentType()) {
                fieldDimension++;
            }
            if (dimension != fieldDimension) {
                MessageLogger.stop("Invalid dimension " + dimension + " for field '" + f.getName() + "'");
                return null;
            }
            
            lengths = new int[dimension];
            
            /* Reading every dimension size, last dimension first */
            long totalElements = 1;
            for (int i = dimension - 1; i >= 0; i--) {
                long length = buffer.readLong();
                if (length < 0 || length > Integer.MAX_VALUE) {
                    MessageLogger.stop("Invalid array length " + length + " for field '" + f.getName() + "'");
                    return null;
                }
                totalElements *= length;
                if (totalElements > Integer.MAX_VALUE) {
                    MessageLogger.stop("Array too large for field '" + f.getName() + "'");
                    return null;
                }
                lengths[i] = (int) length;
            }
            
            /* Instanciate the correct array type */
            MessageLogger.inform("Dim : " + dimension + ". Lengths : " + Arrays.toString(lengths));
            newArray = Array.newInstance(ArrayUtils.getArrayType(f), lengths);
        }else{
            newArray = getFieldValueMandatory(f);
            /* Getting dimension of the array */
            dimension = ArrayUtils.getArrayDimension(newArray);

            /* Getting sizes of all dimensions */
            lengths = ArrayUtils.getArrayLength(newArray);

            MessageLogger.inform("Dim : " + dimension + ". Lengths : " + Arrays.toString(lengths));
        }
        
        /* Will be used to iterate through all array */
        int counter[] = new int[dimension];
        int nbIteration = 1;
        for (int i = 0; i < dimension; i++) {
            nbIteration *= lengths[i];
        }
        
        /* Iterating */
        for (int i = 0; i < nbIteration; i++) {
            /* Getting current array to go through */
            Object currentArray = newArray;
            for (int j = 0; j < dimension - 1; j++) {
                currentArray = Array.get(currentArray, counter[j]);
            }
            
            /* Getting element of array after reading on the input file */
            try {
                Object value = readNext(buffer, ArrayUtils.getArrayType(f), f.getAnnotations());
                Array.set(currentArray, counter[dimension - 1], value);
            } catch (EOFException e) {
                MessageLogger.stop("EOF encounter while reading field '" + f.getName() + "'");
            }
            incrementCounter(counter, lengths);
        }
                
        return newArray;
    }
    
    private Object readNext(InputBuffer buffer, Class<?> type, Annotation[] annotations) throws ParsingException, IOException{
        /* Reading the good type */
        Object rval = null;
        if (type.equals(String.class)) {
            /* Searching for StringSize annotation to know for string size */
            for (int i = 0; rval == null && i < annotations.length; i++) {
                Annotation currentAnnotation = annotations[i];
                if (currentAnnotation.annotationType().equals(StringSize.class)) {
                    rval = buffer.readString(((StringSize) currentAnnotation).size());
                }
            }
            
            /* Getting string size not found in annotation, so it has to be at the begining of string */
            if (rval == null) {
                rval = buffer.readString();
            }
        } else if (int.class.equals(type) || Integer.class.equals(type)) {
            rval = buffer.readInt();
        } else if (short.class.equals(type) || Short.class.equals(type)) {
            rval = buffer.readShort();
        } else if (byte.class.equals(type) || Byte.class.equals(type)) {
            rval = buffer.readByte();
        } else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
            rval = buffer.readBoolean();
        } else if (float.class.equals(type) || Float.class.equals(type)) {
            rval = buffer.readFloat();
        } else if (double.class.equals(type) || Double.class.equals(type)) {
            rval = buffer.readDouble();
        } else {
            try {
                rval = type.newInstance();
                ((VB6Binary) rval).deserialize(buffer);
            } catch (InstantiationException | IllegalAccessException e) {
                MessageLogger.stop(e);
            }
        }

        MessageLogger.inform("Reading type : " + type + " with value : " + rval);
        
        return rval;
    }
}
