/*
 * Maps rows of string columns to and from instances of the class E by reflection, so a list of
 * such objects can be edited as a table with one column per field. Column order comes from
 * getSortedDeclaredFields: the names returned by a static getFieldNames on E if it has one, else
 * E's non-static, non-transient declared fields sorted by name, cached per class name in a static
 * map shared by every instance. checkRow validates a row against field types and annotations,
 * toStrings and toElement convert between objects and rows, and initializeNewRow fills defaults.
 * onPrepareForEdit fills the allowed-value lists that checkStringValue reads, so it must run
 * first.
 */
package com.dalmelix.simulation.editor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.properties.ByteProperty;
import com.dalmelix.simulation.properties.CharacterProperty;
import com.dalmelix.simulation.properties.IPropertyValueChecker;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.properties.ShortProperty;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class PojoListProperty<E> extends ListProperty<E>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive integer types that checkRow routes to checkIntegerValue; boxed Long is matched
	 * separately there through isAssignableFrom.
	 */
	public static Set<Class<?>> PRIMITIVE_INT_TYPES = Stream.of(int.class, long.class, byte.class,
			short.class).collect(Collectors.toSet());

	public static Set<Class<?>> PRIMITIVE_FLOAT_TYPES = Stream.of(float.class, double.class)
			.collect(Collectors.toSet());

	/**
	 * When false, the cache is neither read nor written, so every getSortedDeclaredFields call
	 * reflects over the class again.
	 */
	public static boolean USE_REFLECTION_CACHE = true;

	/**
	 * Shared by all instances and keyed by fully qualified class name; whichever cache accessor
	 * runs first creates it.
	 */
	public static Map<String, List<Field>> fieldsCache;

	/**
	 * Returns null both on a cache miss and when caching is off, and getSortedDeclaredFields
	 * treats both cases the same way by rebuilding the list.
	 */
	protected static List<Field> getFieldsFromCache(String className)
	{
		if (USE_REFLECTION_CACHE)
		{
			if (fieldsCache == null)
			{
				fieldsCache = new HashMap<String, List<Field>>();
			}
			return fieldsCache.get(className);
		}
		else
		{
			return null;
		}
	}

	protected static void setFieldsInCache(String className, List<Field> list)
	{
		if (USE_REFLECTION_CACHE)
		{
			if (fieldsCache == null)
			{
				fieldsCache = new HashMap<String, List<Field>>();
			}
			fieldsCache.put(className, list);
		}
	}

	/**
	 * Row element type; it needs a no-argument constructor so that toElement and getTooltips can
	 * create instances.
	 */
	private final Class<E> clazz;

	/**
	 * Allowed values per column, keyed by getFieldName rather than the Java field name; replaced
	 * on each onPrepareForEdit.
	 */
	private Map<String, String[]> allowedMap = new HashMap<String, String[]>();

	public PojoListProperty(Class<E> clazz)
	{
		this.clazz = clazz;
	}

	/**
	 * The index of a field in the returned list is its column index everywhere in this class.
	 * Example: fields zeta, alpha and a transient beta, with no getFieldNames method, give [alpha,
	 * zeta], so column 0 is alpha. A list built from getFieldNames keeps that method's order and
	 * is not sorted.
	 */
	public List<Field> getSortedDeclaredFields()
	{
		List<Field> list = getFieldsFromCache(clazz.getName());
		if (list != null)
		{
			return list;
		}

		list = getSortedDeclaredFieldsByMethod();
		if (list == null)
		{
			Field[] fields = clazz.getDeclaredFields();
			list = new ArrayList<>();

			for (Field field : fields)
			{
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()))
				{
					// Private fields must be made accessible so toStrings and toElement can read
					// and write them.
					field.setAccessible(true);
					list.add(field);
				}
			}

			Collections.sort(list, (f1, f2) -> f1.getName().compareTo(f2.getName()));
		}

		// Whichever path built the list, it is cached, so later calls skip both getFieldNames and
		// reflection.
		setFieldsInCache(clazz.getName(), list);
		return list;
	}

	/**
	 * Picks the column key. A JsonProperty value wins as is; next comes a non-empty key on a
	 * BooleanProperty, StringProperty or IntegerProperty annotation, in that order; otherwise the
	 * Java field name is used. These keys index allowedMap and appear in error messages.
	 */
	public String getFieldName(Field field)
	{
		JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
		if (jsonProperty != null)
		{
			return jsonProperty.value();
		}

		com.dalmelix.simulation.properties.BooleanProperty booleanProperty = field
				.getAnnotation(com.dalmelix.simulation.properties.BooleanProperty.class);
		if (booleanProperty != null && !booleanProperty.key().isEmpty())
		{
			return booleanProperty.key();
		}

		com.dalmelix.simulation.properties.StringProperty stringProperty = field
				.getAnnotation(com.dalmelix.simulation.properties.StringProperty.class);
		if (stringProperty != null && !stringProperty.key().isEmpty())
		{
			return stringProperty.key();
		}

		com.dalmelix.simulation.properties.IntegerProperty integerProperty = field
				.getAnnotation(com.dalmelix.simulation.properties.IntegerProperty.class);
		if (integerProperty != null && !integerProperty.key().isEmpty())
		{
			return integerProperty.key();
		}

		return field.getName();
	}

	/**
	 * Matches on the column key from getFieldName, scanning in declared order and returning the
	 * first match, or null if there is none; static and transient fields never match.
	 */
	public Field getDeclaredFieldByName(String name)
	{
		for (Field field : clazz.getDeclaredFields())
		{
			if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()))
			{
				if (getFieldName(field).equals(name))
				{
					return field;
				}
			}
		}

		return null;
	}

	/**
	 * getFieldNames must be a public static no-argument method of E that returns String[], because
	 * invoke(null) fails on an instance method. Any failure, including a single listed name with
	 * no declared field, makes the whole result null, so the caller falls back to sorted
	 * reflection.
	 */
	public List<Field> getSortedDeclaredFieldsByMethod()
	{
		try
		{
			List<Field> list = new ArrayList<>();
			Method method = clazz.getMethod("getFieldNames");
			String names[] = (String[]) method.invoke(null);

			for (String name : names)
			{
				// getDeclaredField looks only in E itself, so names of inherited fields fail here.
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				list.add(field);
			}

			return list;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns Java field names in column order, not the getFieldName keys.
	 */
	@Override
	public String[] getFieldNames()
	{
		List<Field> fields = getSortedDeclaredFields();
		return fields.stream().map(Field::getName).collect(Collectors.toList()).toArray(new String[fields.size()]);
	}

	@Override
	public boolean check(String[] args)
	{
		return checkRow(args) == null;
	}

	/**
	 * Checks columns in field order and stops at the first failure, returning its column index and
	 * message; null means every checked column passed. Fields of other types, such as Color or
	 * List, pass unchecked. args needs an entry for the column of every checked field.
	 */
	@Override
	public Pair<Integer, String> checkRow(String[] args)
	{
		String error = null;

		int i = 0;

		for (Field field : getSortedDeclaredFields())
		{
			String name = getFieldName(field);
			Class<?> type = field.getType();

			if (type == Boolean.class || type == boolean.class)
			{
				// Example: "TRUE" parses to true and passes, while "yes" makes parseBooleanStrict
				// throw, which checkValue catches and reports with this message.
				error = checkValue(args, i, name, PojoListProperty::parseBooleanStrict, "must be either \"true\" or \"false\"", null, null);
			}
			else if (PRIMITIVE_INT_TYPES.contains(type) || Long.class.isAssignableFrom(type))
			{
				error = checkIntegerValue(args, i, name, field);
			}
			else if (type == String.class)
			{
				error = checkStringValue(args, i, name, field);
			}
			else if (type == Character.class || type == char.class)
			{
				error = checkCharValue(args, i, name, field);
			}
			else if (PRIMITIVE_FLOAT_TYPES.contains(type) || Double.class.isAssignableFrom(type))
			{
				error = checkFloatValue(args, i, name, field);
			}

			if (error == null)
			{
				i++;
				continue;
			}

			return Pair.of(i, error);
		}

		return null;
	}

	private static Boolean parseBooleanStrict(String value)
	{
		// An empty column, as a new row or a null value leaves it, still reads as false.
		if (!value.isEmpty() && !"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value))
		{
			throw new IllegalArgumentException(value);
		}
		return Boolean.valueOf(value);
	}

	/**
	 * Rebuilds allowedMap for the entity being edited. For a StringProperty the first source
	 * present wins: the fixed allowed list, then the names of the allowedEnumNames constants, then
	 * a provider looked up by name and applied to entity. A provider that cannot be found adds
	 * nothing. An IntegerProperty contributes only its fixed list.
	 */
	@Override
	public void onPrepareForEdit(IPropertyContainer entity)
	{
		super.onPrepareForEdit(entity);
		allowedMap = new HashMap<>();

		for (Field field : getSortedDeclaredFields())
		{
			String name = getFieldName(field);

			if (field.isAnnotationPresent(com.dalmelix.simulation.properties.StringProperty.class))
			{
				com.dalmelix.simulation.properties.StringProperty annotation = field
						.getAnnotation(com.dalmelix.simulation.properties.StringProperty.class);

				if (annotation.allowed().length > 0)
				{
					allowedMap.put(name, annotation.allowed());
				}
				else if (annotation.allowedEnumNames() != Void.class)
				{
					// toStringArray takes each constant's toString, which for an enum is its name
					// unless overridden.
					allowedMap.put(name, ArrayUtils.toStringArray(annotation.allowedEnumNames().getEnumConstants()));
				}
				else if (!annotation.allowedProvider().isEmpty())
				{
					Function<IPropertyContainer, String[]> provider = PropertyEvaluator
							.getStringAllowedValuesProvider(annotation.allowedProvider());
					if (provider != null)
					{
						allowedMap.put(name, provider.apply(entity));
					}
				}
			}
			else if (field.isAnnotationPresent(com.dalmelix.simulation.properties.IntegerProperty.class))
			{
				com.dalmelix.simulation.properties.IntegerProperty annotation = field
						.getAnnotation(com.dalmelix.simulation.properties.IntegerProperty.class);

				if (annotation.allowed().length > 0)
				{
					allowedMap.put(name, annotation.allowed());
				}
			}
		}
	}

	public String[] getAllowed(String name)
	{
		return allowedMap.get(name);
	}

	/**
	 * Only fields with a StringProperty are checked; all others pass. A checker class named on the
	 * annotation is created anew on each call. Any exception while creating or running it is
	 * ignored, so the allowed-list and empty checks still apply. Allowed values come from
	 * allowedMap, so onPrepareForEdit must have run.
	 */
	public String checkStringValue(String[] args, int i, String name, Field field)
	{
		if (field.isAnnotationPresent(com.dalmelix.simulation.properties.StringProperty.class))
		{
			com.dalmelix.simulation.properties.StringProperty annotation = field
					.getAnnotation(com.dalmelix.simulation.properties.StringProperty.class);

			if (annotation.checker() != Void.class && IPropertyValueChecker.class.isAssignableFrom(annotation.checker()))
			{
				try
				{
					IPropertyValueChecker checker = (IPropertyValueChecker) annotation.checker().getDeclaredConstructor()
							.newInstance();
					String errorMessage = checker.check(name, args[i]);

					if (errorMessage != null)
					{
						return Arrays.toString(args) + ": " + errorMessage;
					}
				}
				catch (Exception e)
				{
					// ignore
				}
			}

			String[] allowed = getAllowed(name);
			if (allowed != null && allowed.length > 0)
			{
				// allowOther accepts any value, including an empty one, and skips the empty check
				// below.
				if (annotation.allowOther())
				{
					return null;
				}
				else if (!Arrays.asList(allowed).contains(args[i])
						&& !(args[i].isEmpty() && annotation.allowOtherEmpty()))
				{
					// Example: allowed [a, b] rejects "c", and an empty value is accepted here
					// only with allowOtherEmpty.
					return Arrays.toString(args) + ": " + name + " must be one of: " + Arrays.toString(allowed);
				}
			}
			else if (args[i].isEmpty() && !annotation.allowEmpty())
			{
				// Reached only when the column has no allowed list.
				return Arrays.toString(args) + ": " + name + " is not allowed to be empty";
			}
		}

		return null;
	}

	/**
	 * An empty value fails the length test. The choice lookup uses binarySearch, which assumes
	 * choice is sorted in ascending order.
	 */
	public String checkCharValue(String[] args, int i, String name, Field field)
	{
		if (args[i].length() != 1)
		{
			return Arrays.toString(args) + ": " + name + " must be a single character";
		}

		if (field.isAnnotationPresent(CharacterProperty.class))
		{
			CharacterProperty annotation = field.getAnnotation(CharacterProperty.class);

			if (annotation.choice().length > 0)
			{
				if (Arrays.binarySearch(annotation.choice(), args[i].charAt(0)) < 0)
				{
					return Arrays.toString(args) + ": " + name + " must be one of: "
							+ Arrays.toString(annotation.choice());
				}
			}
		}

		return null;
	}

	/**
	 * The order is FloatProperty, float type, DoubleProperty, double type, and the first match
	 * picks the parser, so a FloatProperty parses as float whatever the field's type. Bounds are
	 * inclusive. Example: min 0, max 1 and "1.5" report "between 0.000000 and 1.000000".
	 */
	public String checkFloatValue(String[] args, int i, String name, Field field)
	{
		String msg = "must be a floating point number between %f and %f";
		if (field.isAnnotationPresent(com.dalmelix.simulation.properties.FloatProperty.class))
		{
			com.dalmelix.simulation.properties.FloatProperty annotation = field
					.getAnnotation(com.dalmelix.simulation.properties.FloatProperty.class);
			return checkValue(args, i, name, Float::parseFloat, msg, annotation.min(), annotation.max());
		}
		else if (field.getType() == Float.class || field.getType() == float.class)
		{
			msg = "must be a floating point number";
			return checkValue(args, i, name, Float::parseFloat, msg, null, null);
		}
		else if (field.isAnnotationPresent(com.dalmelix.simulation.properties.DoubleProperty.class))
		{
			com.dalmelix.simulation.properties.DoubleProperty annotation = field
					.getAnnotation(com.dalmelix.simulation.properties.DoubleProperty.class);
			return checkValue(args, i, name, Double::parseDouble, msg, annotation.min(), annotation.max());
		}
		else if (field.getType() == Double.class || field.getType() == double.class)
		{
			msg = "must be a floating point number";
			return checkValue(args, i, name, Double::parseDouble, msg, null, null);
		}

		return null;
	}

	/**
	 * Tries IntegerProperty, int/Integer, LongProperty, long/Long, ShortProperty, short/Short,
	 * ByteProperty, byte/Byte in that order. The first match decides the parser and range, so an
	 * annotation applies its own parser whatever the field's declared type.
	 */
	public String checkIntegerValue(String[] args, int i, String name, Field field)
	{
		if (field.isAnnotationPresent(com.dalmelix.simulation.properties.IntegerProperty.class))
		{
			com.dalmelix.simulation.properties.IntegerProperty annotation = field
					.getAnnotation(com.dalmelix.simulation.properties.IntegerProperty.class);
			String msg = getIntegerMessage(annotation.min(), annotation.max(), Integer.MIN_VALUE, Integer.MAX_VALUE);

			return checkValue(args, i, name, Integer::parseInt, msg, annotation.min(), annotation.max());
		}
		else if (field.getType() == Integer.class || field.getType() == int.class)
		{
			String msg = "must be an integer value";
			return checkValue(args, i, name, Integer::parseInt, msg, null, null);
		}
		else if (field.isAnnotationPresent(com.dalmelix.simulation.properties.LongProperty.class))
		{
			com.dalmelix.simulation.properties.LongProperty annotation = field
					.getAnnotation(com.dalmelix.simulation.properties.LongProperty.class);
			String msg = getIntegerMessage(annotation.min(), annotation.max(), Long.MIN_VALUE, Long.MAX_VALUE);

			return checkValue(args, i, name, Long::parseLong, msg, annotation.min(), annotation.max());
		}
		else if (field.getType() == Long.class || field.getType() == long.class)
		{
			String msg = "must be an integer value";
			return checkValue(args, i, name, Long::parseLong, msg, null, null);
		}
		else if (field.isAnnotationPresent(ShortProperty.class))
		{
			ShortProperty annotation = field.getAnnotation(ShortProperty.class);
			String msg = getIntegerMessage(annotation.min(), annotation.max(), Short.MIN_VALUE, Short.MAX_VALUE);

			return checkValue(args, i, name, Short::parseShort, msg, annotation.min(), annotation.max());
		}
		else if (field.getType() == Short.class || field.getType() == short.class)
		{
			// Without an annotation the bound still appears in the text, because the parser
			// rejects values past the type range; for example "200" for a byte fails in
			// Byte.parseByte.
			String msg = "must be an integer <= " + Short.MAX_VALUE;
			return checkValue(args, i, name, Short::parseShort, msg, null, null);
		}
		else if (field.isAnnotationPresent(ByteProperty.class))
		{
			ByteProperty annotation = field.getAnnotation(ByteProperty.class);
			String msg = getIntegerMessage(annotation.min(), annotation.max(), Byte.MIN_VALUE, Byte.MAX_VALUE);

			return checkValue(args, i, name, Byte::parseByte, msg, annotation.min(), annotation.max());
		}
		else if (field.getType() == Byte.class || field.getType() == byte.class)
		{
			String msg = "must be an integer <= " + Byte.MAX_VALUE;
			return checkValue(args, i, name, Byte::parseByte, msg, null, null);
		}

		return null;
	}

	/**
	 * Chooses the format text for checkValue, which here always gets both min and max, so %2$d
	 * names max. A bound equal to the type limit counts as absent. Example: IntegerProperty min 0
	 * with max Integer.MAX_VALUE gives "must be an integer >= 0". A ByteProperty at its type
	 * limits gives "<= %2$d", shown as "<= 127", because byte and short limits are always
	 * reported.
	 */
	public String getIntegerMessage(long min, long max, long classMinValue, long classMaxValue)
	{
		if (min > classMinValue && max < classMaxValue)
		{
			return "must be an integer between %d and %d";
		}
		else if (min > classMinValue)
		{
			return "must be an integer >= %d";
		}
		else if (max < classMaxValue || classMaxValue <= Short.MAX_VALUE)
		{
			return "must be an integer <= %2$d";
		}
		else
		{
			return "must be an integer value";
		}
	}

	/**
	 * Parses args[i] with check and accepts the result when it lies within [min, max], where a
	 * null bound means no limit. Any exception, including an index past args, falls through to the
	 * error, which is formatted with whichever bounds are non-null. Example: Integer::parseInt
	 * with min 1, max 10, args [a, 12], i 1 and name n yields "[a, 12]: n: must be an integer
	 * between 1 and 10".
	 */
	@SuppressWarnings("unchecked")
	public <T extends Comparable> String checkValue(String[] args, int i, String name, Function<String, T> check,
			String errorMessage, T min, T max)
	{
		try
		{
			T number = check.apply(args[i]);

			if ((min == null || number.compareTo(min) >= 0) && (max == null || number.compareTo(max) <= 0))
			{
				return null;
			}
		}
		catch (Exception e)
		{

		}

		if (min == null)
		{
			if (max == null)
			{
				return Arrays.toString(args) + ": " + name + ": " + errorMessage;
			}
			else
			{
				return Arrays.toString(args) + ": " + name + ": " + String.format(errorMessage, max);
			}
		}
		else
		{
			if (max == null)
			{
				return Arrays.toString(args) + ": " + name + ": " + String.format(errorMessage, min);
			}
			else
			{
				return Arrays.toString(args) + ": " + name + ": " + String.format(errorMessage, min, max);
			}
		}
	}

	/**
	 * column is an index into getSortedDeclaredFields; an index past the field count throws.
	 */
	public boolean isBooleanProperty(int column)
	{
		Field field = getSortedDeclaredFields().get(column);

		Class<?> type = field.getType();
		return type == Boolean.class || type == boolean.class;
	}

	public boolean isColorProperty(int column)
	{
		Field field = getSortedDeclaredFields().get(column);

		return field.getType() == Color.class;
	}

	public com.dalmelix.simulation.properties.StringProperty getStringProperty(int column)
	{
		Field field = getSortedDeclaredFields().get(column);

		return field.getAnnotation(com.dalmelix.simulation.properties.StringProperty.class);
	}

	/**
	 * Converts each field in column order. null becomes an empty column, and a Color goes through
	 * ColorProperty with its alternate delimiter. A List becomes its elements joined by commas
	 * inside brackets, so [1, 2] becomes "[1,2]". Anything else uses toString. Any failure is
	 * logged through the current editor's core and yields null.
	 */
	@Override
	public String[] toStrings(E e)
	{
		try
		{
			List<Field> fields = getSortedDeclaredFields();
			List<String> values = new ArrayList<>(fields.size());

			for (Field field : fields)
			{
				Object v = field.get(e);

				if (v == null)
				{
					values.add("");
				}
				else if (field.getType() == Color.class)
				{
					values.add(ColorProperty.getColorAsString((Color) v, ColorProperty.ALT_DELIMITER));
				}
				else if (List.class.isAssignableFrom(field.getType()))
				{
					values.add(StringUtils.join(new String[] { "[", StringUtils.join((List<?>) v, ","), "]" }));
				}
				else
				{
					values.add(v.toString());
				}
			}

			return values.toArray(new String[values.size()]);
		}
		catch (Exception x)
		{
			Editor.getCurrentInstance().getCore().logError(this, "caught and ignored " + x, x);
			return null;
		}
	}

	/**
	 * Builds a new E from columns in field order. Fields past the end of args keep their
	 * constructed values, and field types not listed below are left untouched but still use up a
	 * column. Booleans read anything other than "true" as false. A reflective or runtime failure,
	 * such as a malformed number, returns null.
	 */
	@Override
	public E toElement(String[] args)
	{
		try
		{
			E e = clazz.getDeclaredConstructor().newInstance();
			List<Field> fields = getSortedDeclaredFields();

			int i = 0;
			for (Field field : fields)
			{
				if (i >= args.length)
				{
					break;
				}

				Class<?> type = field.getType();

				if (type == boolean.class)
				{
					field.set(e, Boolean.parseBoolean(args[i]));
				}
				else if (type == byte.class)
				{
					field.set(e, Byte.parseByte(args[i]));
				}
				else if (type == short.class)
				{
					field.set(e, Short.parseShort(args[i]));
				}
				else if (type == int.class)
				{
					field.set(e, Integer.parseInt(args[i]));
				}
				else if (type == long.class)
				{
					field.set(e, Long.parseLong(args[i]));
				}
				else if (type == float.class)
				{
					field.set(e, Float.parseFloat(args[i]));
				}
				else if (type == double.class)
				{
					field.set(e, Double.parseDouble(args[i]));
				}
				else if (type == char.class)
				{
					// Only the first character is kept; an empty column throws, so the method
					// returns null.
					field.set(e, args[i].charAt(0));
				}
				else if (type == String.class)
				{
					field.set(e, args[i]);
				}
				else if (type == Color.class)
				{
					field.set(e, ColorProperty.parseRGBString(args[i]));
				}
				else if (List.class.isAssignableFrom(field.getType()) && !args[i].isEmpty())
				{					
					com.dalmelix.simulation.properties.ListProperty listProperty= field.getAnnotation(com.dalmelix.simulation.properties.ListProperty.class);
					List<Object> list =new ArrayList<Object>();
					
					String temp="";
					
					// list values may span several columns, up to the one holding the closing bracket
					do 
					{						
						// Both brackets are stripped from every column, so "[1" and "2]" give 1
						// and 2.
						temp=args[i].replace("[","").replace("]","");
						
						if(!temp.isEmpty())
						{
							// Elements are stored as Integer only when the ListProperty annotation
							// names Integer; otherwise they stay strings.
							if(listProperty!=null && listProperty.clazz()==Integer.class )
							{
								temp=temp.replace(" ", "");
								list.add(Integer.valueOf(temp));
							}
							else
							{
								list.add(temp);
							}
							
						}
						
					}while(!args[i++].contains("]"));
		
					field.set(e, list);
					
					// Example: args ["[1", "2]", "x"] at i 0. The loop reads columns 0 and 1 and
					// leaves i at 2; this decrement and the increment below keep i at 2, so the
					// next field reads "x". If no column holds a closing bracket, the loop runs
					// past args and the method returns null.
					i--;
				}
				
				i++;
			}
			return e;
		}
		catch (ReflectiveOperationException x)
		{
			return null;
		}
		catch (RuntimeException x)
		{
			return null;
		}
	}

	/**
	 * Writes each field's PojoListPropertyDefault value, or an empty string, into columns in field
	 * order and returns the same array. If columns is shorter than the field list, the exception
	 * passes the row to the superclass with the values already written still in it.
	 */
	@Override
	public Object[] initializeNewRow(String[] columns)
	{
		// check each default value annotation on fields of given class
		// and store default value within the columns
		List<Field> fields = getSortedDeclaredFields();

		int i = 0;
		try
		{
			for (Field field : fields)
			{
				// get default value annotation
				PojoListPropertyDefault annotation = field.getAnnotation(PojoListPropertyDefault.class);

				if (annotation != null)
				{
					columns[i] = annotation.value();
				}
				else
				{
					columns[i] = "";
				}
				i++;
			}
			return columns;
		}
		catch (Exception e)
		{
			return super.initializeNewRow(columns);
		}
	}

	public Class<E> getRowClass()
	{
		return clazz;
	}

	/**
	 * Builds one tooltip per column, in column order, from a fresh E instance, looking each up by
	 * its Java field name; a column with no tooltip gets a null entry. If instantiation fails, the
	 * error is logged and an empty list is returned.
	 */
	public List<String> getTooltips(Core core)
	{
		List<String> tooltips = new ArrayList<>();

		try
		{
			Map<String, String> map = PropertyEvaluator.getPropertyTooltips(clazz.getDeclaredConstructor().newInstance(), clazz, core);

			for (String name : getFieldNames())
			{
				tooltips.add(map.get(name));
			}
		}
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e)
		{
			core.logError(this, toString() + ": getTooptips: caught exception: " + e, e);
		}

		return tooltips;
	}
}
