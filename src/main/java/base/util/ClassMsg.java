/*
 * Reflection and serialization helpers. They list an object's instance fields with their values,
 * set a field by name up the class chain, deep-copy through serialization, find a public method,
 * and load a class from bytes when the parent loader lacks it.
 */
package base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * <p>
 * Description: 类信息工具类(字段信息,赋值,复制,方法查找,类装载)
 */
public class ClassMsg {
	/**
	 * 取对象的字段信息,每行为{修饰符,类型名,字段名,字段值}
	 * iFlag为0时取公有字段,为1时取本类声明的全部字段;静态字段不取
	 */
	public static Object[][] getFieldMsgs(Class cls, Object obj, int iFlag) throws Exception {
		// iFlag 0 uses getFields, which includes inherited public fields. Any other value uses
		// getDeclaredFields, which covers this class only, private fields included.
		Field[] aField = iFlag == 0 ? cls.getFields() : cls.getDeclaredFields();
		Vector vResult = new Vector();
		for (int i = 0; i < aField.length; i++) {
			if (Modifier.isStatic(aField[i].getModifiers()))
				continue;
			// Needed to read non-public fields when iFlag is not 0.
			aField[i].setAccessible(true);
			// For a Bean_test whose a1 is 5 the row is {"public", "int", "a1", 5}. Primitive
			// values come back boxed, and a null obj gives a null value column.
			vResult.add(new Object[] { Modifier.toString(aField[i].getModifiers()),
					aField[i].getType().getName(), aField[i].getName(),
					obj == null ? null : aField[i].get(obj) });
		}
		Object[][] aaResult = new Object[vResult.size()][];
		vResult.copyInto(aaResult);
		return aaResult;
	}

	/**
	 * 取对象的字段名
	 */
	public static String[] getFieldNames(Object obj, int iFlag) throws Exception {
		Object[][] aaTemp = getFieldMsgs(obj.getClass(), obj, iFlag);
		String[] aResult = new String[aaTemp.length];
		for (int i = 0; i < aResult.length; i++)
			aResult[i] = (String) aaTemp[i][2];
		return aResult;
	}

	/**
	 * 按字段名给对象赋值;基本类型的字段赋null时保持原值
	 */
	public static void setValueByName(String sFieldName, Object obj, Object value) throws Exception {
		Class cls = obj.getClass();
		// Each superclass is searched in turn, so inherited private fields can be set too.
		while (cls != null) {
			try {
				Field field = cls.getDeclaredField(sFieldName);
				field.setAccessible(true);
				// Field.set throws for null on a primitive field, so that case is skipped and the
				// old value kept.
				if (value != null || !field.getType().isPrimitive())
					field.set(obj, value);
				return;
			} catch (NoSuchFieldException ex) {
				cls = cls.getSuperclass();
			}
		}
		throw new NoSuchFieldException(sFieldName);
	}

	/**
	 * 通过序列化深度复制对象
	 */
	public static Object clone(Object obj) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		// Every object reachable from obj must be serializable, or writeObject throws.
		oo.writeObject(obj);
		oo.close();
		return new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
	}

	/**
	 * 查找类的公有方法,找不到返回null
	 */
	public static Method getMethod(Class cls, String sMethodName, Class[] aClass) {
		try {
			return cls.getMethod(sMethodName, aClass);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 由类的字节码装载类;父装载器中已有时用已有的
	 */
	public static Class loadClass(ClassLoader parent, final byte[] aClassBytes, String sClassName) throws Exception {
		try {
			// The parent is tried first, and the bytes are used only when it cannot find the
			// class.
			return Class.forName(sClassName, true, parent);
		} catch (ClassNotFoundException ex) {
			return new ClassLoader(parent) {
				protected Class findClass(String name) throws ClassNotFoundException {
					// Each call builds a new loader, so two calls that define the same name yield
					// distinct Class objects. The bytes must describe the class named sClassName.
					return defineClass(name, aClassBytes, 0, aClassBytes.length);
				}
			}.loadClass(sClassName);
		}
	}

	/**
	 * 用指定装载器重新装载类
	 */
	public static Class loadClass(ClassLoader loader, Class cls) throws Exception {
		return Class.forName(cls.getName(), true, loader);
	}
}
