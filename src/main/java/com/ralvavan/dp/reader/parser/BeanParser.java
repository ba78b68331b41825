package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Fills model objects from XML, by the model's own names: the attribute foo="..." calls the public
 * setFoo(value) (or sets the public field _foo), the value converted to the parameter's type; a
 * child element foo builds an object for the public addFoo(X) or setFoo(X) (or setFooDescription)
 * method, or adds it to the live list that getFoo() or getFoos() returns. Paths (FileSource values, and strings set through a method whose name ends with "Path")
 * are resolved against the document folder.
 */
public class BeanParser
{
	/** Returned by convert when a value cannot be given to a parameter of that type. */
	private static final Object NO_VALUE = new Object();

	private final String _documentPath;

	public BeanParser(String documentPath)
	{
		_documentPath = documentPath;
	}

	/**
	 * Sets each attribute, but the skipped ones, that has a setter or a public field.
	 */
	public void setAttributes(Object bean, Attributes attributes, String... skipped)
	{
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String name = attributes.getQName(i);
			if (!Arrays.asList(skipped).contains(name))
				setProperty(bean, name, attributes.getValue(i));
		}
	}

	/**
	 * Calls setName(value) or sets the public field _name (or name); false when there is neither.
	 */
	public boolean setProperty(Object bean, String name, String value)
	{
		for (Method method : bean.getClass().getMethods())
		{
			if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + name)
					&& !Modifier.isStatic(method.getModifiers()))
			{
				Object converted = convert(method.getParameterTypes()[0], value, method.getName().endsWith("Path"));
				if (converted != NO_VALUE && invoke(bean, method, converted))
					return true;
			}
		}
		for (Field field : bean.getClass().getFields())
		{
			if ((field.getName().equalsIgnoreCase("_" + name) || field.getName().equalsIgnoreCase(name))
					&& !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()))
			{
				Object converted = convert(field.getType(), value, false);
				try
				{
					if (converted != NO_VALUE)
					{
						field.set(bean, converted);
						return true;
					}
				}
				catch (IllegalAccessException e)
				{
					// not settable: try the next one
				}
			}
		}
		return false;
	}

	/**
	 * Builds the object that the child element of the given name stands for and hands it to the
	 * parent through addName, setName or setNameDescription: a FileSource from its "src"
	 * attribute, a String from its "value" attribute, an object with a static
	 * createFromAttributes(Attributes) through it, any other with its no-argument constructor (an
	 * inner class of the parent with the parent) and setAttributes. Returns the object, or null when the parent takes no such child.
	 */
	@SuppressWarnings("unchecked")
	public Object addChild(Object parent, String name, Attributes attributes)
	{
		Method method = findChildMethod(parent, name, null);
		if (method == null)
		{
			// A live list: getName() or getNames() returning a List of the child's type.
			for (Method getter : parent.getClass().getMethods())
			{
				if ((getter.getName().equalsIgnoreCase("get" + name) || getter.getName().equalsIgnoreCase("get" + name + "s"))
						&& getter.getParameterTypes().length == 0 && List.class.isAssignableFrom(getter.getReturnType())
						&& getter.getGenericReturnType() instanceof ParameterizedType)
				{
					Type elementType = ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
					Object child = (elementType instanceof Class) ? createChild(parent, (Class<?>) elementType, attributes) : null;
					try
					{
						if (child != null)
						{
							((List<Object>) getter.invoke(parent)).add(child);
							return child;
						}
					}
					catch (Exception e)
					{
						return null;
					}
				}
			}
			return null;
		}
		Class<?> type = method.getParameterTypes()[0];
		Object child = createChild(parent, type, attributes);
		if (child == null || !invoke(parent, method, child))
			return null;
		return child;
	}

	/**
	 * Hands an object built elsewhere to the parent, through the first add or set method (named
	 * after the element, else any) that takes it; false when there is none.
	 */
	public boolean addObject(Object parent, String name, Object child)
	{
		Method method = findChildMethod(parent, name, child.getClass());
		if (method == null)
		{
			for (Method candidate : parent.getClass().getMethods())
			{
				if (candidate.getName().startsWith("add") && candidate.getParameterTypes().length == 1
						&& candidate.getParameterTypes()[0].isInstance(child))
				{
					method = candidate;
					break;
				}
			}
		}
		return method != null && invoke(parent, method, child);
	}

	private Method findChildMethod(Object parent, String name, Class<?> childType)
	{
		String[] names = { "add" + name, "set" + name, "add" + name + "Description", "set" + name + "Description" };
		for (String methodName : names)
		{
			for (Method method : parent.getClass().getMethods())
			{
				if (method.getName().equalsIgnoreCase(methodName) && method.getParameterTypes().length == 1
						&& !Modifier.isStatic(method.getModifiers()) && !method.getParameterTypes()[0].isPrimitive()
						&& (childType == null || method.getParameterTypes()[0].isAssignableFrom(childType)))
				{
					return method;
				}
			}
		}
		return null;
	}

	private Object createChild(Object parent, Class<?> type, Attributes attributes)
	{
		if (type == FileSource.class)
		{
			String src = attributes.getValue("src");
			return (src != null) ? new FileSource(_documentPath, src) : null;
		}
		if (type == String.class)
			return attributes.getValue("value");
		try
		{
			Method factory = type.getMethod("createFromAttributes", Attributes.class);
			if (Modifier.isStatic(factory.getModifiers()))
				return factory.invoke(null, attributes);
		}
		catch (Exception e)
		{
			// no factory: built below
		}
		try
		{
			// An inner class of the parent's class belongs to the parent.
			boolean inner = type.isMemberClass() && !Modifier.isStatic(type.getModifiers())
					&& type.getEnclosingClass().isInstance(parent);
			Object child = inner ? type.getConstructor(type.getEnclosingClass()).newInstance(parent)
					: type.getConstructor().newInstance();
			setAttributes(child, attributes);
			return child;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The value as the given type (strings, numbers, booleans, enums by name or ordinal, colours
	 * "#RRGGBB(AA)" for int parameters, file sources, rects "x,y,width,height", sizes
	 * "width,height"), or NO_VALUE.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object convert(Class<?> type, String value, boolean isPath)
	{
		try
		{
			String trimmed = value.trim();
			if (type == String.class)
				return isPath ? resolvePath(value) : value;
			if (type == int.class || type == Integer.class)
				return trimmed.startsWith("#") ? Constants.parseColor(trimmed, 0) : Integer.valueOf(trimmed);
			if (type == long.class || type == Long.class)
				return Long.valueOf(trimmed);
			if (type == float.class || type == Float.class)
				return Float.valueOf(trimmed);
			if (type == double.class || type == Double.class)
				return Double.valueOf(trimmed);
			if (type == boolean.class || type == Boolean.class)
				return Constants.parseBoolean(trimmed);
			if (type == FileSource.class)
				return new FileSource(_documentPath, trimmed);
			if (type.isEnum())
			{
				Object[] constants = type.getEnumConstants();
				if (trimmed.matches("\\d+") && Integer.parseInt(trimmed) < constants.length)
					return constants[Integer.parseInt(trimmed)];
				for (Object constant : constants)
				{
					if (((Enum) constant).name().equalsIgnoreCase(trimmed))
						return constant;
				}
				return NO_VALUE;
			}
			if (type == Constants.Rect.class)
			{
				String[] parts = trimmed.split("\\s*,\\s*");
				return new Constants.Rect(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
						Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
			}
			if (type == Constants.Size.class)
			{
				String[] parts = trimmed.split("\\s*,\\s*");
				return new Constants.Size(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
			}
			if (Collection.class.isAssignableFrom(type) && type.isAssignableFrom(java.util.ArrayList.class))
				return new java.util.ArrayList<String>(Arrays.asList(trimmed.split("\\s*,\\s*")));
		}
		catch (RuntimeException e)
		{
			// malformed value
		}
		return NO_VALUE;
	}

	/**
	 * A path relative to the document folder made absolute; URLs and absolute paths as given.
	 */
	public String resolvePath(String path)
	{
		if (path == null || path.contains("://") || new File(path).isAbsolute())
			return path;
		return new File(_documentPath, path).getPath();
	}

	private static boolean invoke(Object bean, Method method, Object value)
	{
		try
		{
			method.invoke(bean, value);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
