package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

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

	/**
	 * May be null; java.io.File then resolves paths against nothing, leaving them as given.
	 */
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
			// Skipped names must match exactly, while setter and field names match in any case.
			if (!Arrays.asList(skipped).contains(name))
				setProperty(bean, name, attributes.getValue(i));
		}
	}

	/**
	 * Calls setName(value) or sets the public field _name (or name); false when there is neither.
	 */
	public boolean setProperty(Object bean, String name, String value)
	{
		// getMethods has no fixed order, so among overloads the first one that converts and runs
		// wins; one that fails falls through to the next.
		for (Method method : bean.getClass().getMethods())
		{
			if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + name)
					&& !Modifier.isStatic(method.getModifiers()))
			{
				// A String setter whose name ends with "Path" gets the value resolved against the
				// document folder.
				Object converted = convert(method.getParameterTypes()[0], value, method.getName().endsWith("Path"));
				if (converted != NO_VALUE && invoke(bean, method, converted))
					return true;
			}
		}
		for (Field field : bean.getClass().getFields())
		{
			// Only public fields that are neither static nor final, named _name or name.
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
	 * parent through addName, setName or setNameDescription, or adds it to the live list that
	 * getName() or getNames() returns: a FileSource from its "src" attribute, a value (String,
	 * number, colour...) from its "value" attribute, an object with a static
	 * createFromAttributes(Attributes) through it, any other with its no-argument constructor (an
	 * inner class of the parent with the parent) and setAttributes. An object that getName()
	 * returns (not a list) gets the attributes itself. Returns the object, or null when the
	 * parent takes no such child.
	 */
	public Object addChild(Object parent, String name, Attributes attributes)
	{
		// Names are tried in the order add, set, addDescription, setDescription.
		Method method = findChildMethod(parent, name, null);
		if (method != null)
		{
			Object child = createChild(parent, method.getParameterTypes()[0], attributes);
			// Null when the child cannot be built or the method throws.
			return (child != null && invoke(parent, method, child)) ? child : null;
		}
		for (Method getter : parent.getClass().getMethods())
		{
			// getFoo or the plural getFoos. A typed List gets a new element; any other object is
			// filled in place.
			if ((getter.getName().equalsIgnoreCase("get" + name) || getter.getName().equalsIgnoreCase("get" + name + "s"))
					&& getter.getParameterTypes().length == 0)
			{
				Class<?> elementType = getListElementType(getter);
				if (elementType != null)
				{
					Object child = createChild(parent, elementType, attributes);
					return (child != null && addToList(parent, getter, child)) ? child : null;
				}
				Object child = get(parent, getter);
				// Primitives and Strings cannot take attributes, so they are passed over.
				if (child != null && !getter.getReturnType().isPrimitive() && getter.getReturnType() != String.class)
				{
					setAttributes(child, attributes);
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Hands an object built elsewhere to the parent, through the first add or set method (named
	 * after the element, else any add method) or the first live list that takes it; false when
	 * there is none.
	 */
	public boolean addObject(Object parent, String name, Object child)
	{
		Method method = findChildMethod(parent, name, child.getClass());
		for (Method candidate : parent.getClass().getMethods())
		{
			// Only the first add method that takes the child is kept.
			if (method == null && candidate.getName().startsWith("add") && candidate.getParameterTypes().length == 1
					&& candidate.getParameterTypes()[0].isInstance(child))
				method = candidate;
		}
		if (method != null)
			return invoke(parent, method, child);
		for (Method getter : parent.getClass().getMethods())
		{
			Class<?> elementType = getListElementType(getter);
			// The first live list whose element class takes the child.
			if (getter.getParameterTypes().length == 0 && elementType != null && elementType.isInstance(child))
				return addToList(parent, getter, child);
		}
		return false;
	}

	/** The element class of a getter returning a List, else null. */
	private static Class<?> getListElementType(Method getter)
	{
		if (List.class.isAssignableFrom(getter.getReturnType()) && getter.getGenericReturnType() instanceof ParameterizedType)
		{
			Type type = ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
			// A type variable or wildcard gives null, so the getter is not treated as a list.
			return (type instanceof Class) ? (Class<?>) type : null;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static boolean addToList(Object parent, Method getter, Object child)
	{
		Object list = get(parent, getter);
		return list != null && ((List<Object>) list).add(child);
	}

	private static Object get(Object parent, Method getter)
	{
		try
		{
			return getter.invoke(parent);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private Method findChildMethod(Object parent, String name, Class<?> childType)
	{
		// Each name is checked against every method before the next name is tried, so an add
		// method wins over a set method.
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
		if (type == FileSource.class && attributes.getValue("src") != null)
			return new FileSource(_documentPath, attributes.getValue("src"));
		// A value that does not convert falls through to the factory and the constructor.
		if (attributes.getValue("value") != null)
		{
			Object value = convert(type, attributes.getValue("value"), false);
			if (value != NO_VALUE)
				return value;
		}
		try
		{
			// Any failure here, even one thrown by the factory, falls back to the constructor.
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
			// Without the needed public constructor, the result is null.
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
	 * "#RRGGBB(AA)" for int parameters, file sources, reader locations "readerLocation://type/loc",
	 * rects "x,y,width,height", sizes "width,height"), or NO_VALUE.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object convert(Class<?> type, String value, boolean isPath)
	{
		try
		{
			// Only non-String values are trimmed; Strings keep their spaces.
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
			if (type == ReaderLocation.class)
				return ReaderLocation.decode(trimmed);
			if (type.isEnum())
			{
				Object[] constants = type.getEnumConstants();
				// An all-digit value picks by ordinal, so "1" is the second constant. Any other
				// value, or an ordinal out of range, is matched against names in any case.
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
				// Fewer than four parts, or a part that is not a number, gives NO_VALUE. "0, 0,
				// 100, 50" works.
				return new Constants.Rect(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
						Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
			}
			if (type == Constants.Size.class)
			{
				String[] parts = trimmed.split("\\s*,\\s*");
				return new Constants.Size(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
			}
			// Only for List, Collection and other types an ArrayList fits: "a, b" gives [a, b].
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
		// Values containing "://" and absolute paths stay as given; "a.jpg" with folder /doc gives
		// /doc/a.jpg.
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
