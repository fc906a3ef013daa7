package com.dalmelix.simulation.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamTextUtil {
	private static final Logger logger = LoggerFactory.getLogger(ParamTextUtil.class);
	
	/**
	 * Matches "${name}" and captures the name in group 1. Names are non-empty and cannot contain
	 * '}', so "${}" is left as plain text.
	 */
	public static final Pattern PARAM_PATTERN = Pattern.compile("\\$\\{([^\\}]+)}");
	
	public static String build(String text, Map<String, String> params) {
		return ParamTextUtil.build(text, params, false);
	}

	public static String build(String text, Map<String, String> params, boolean ignoreNonMapped) {
		return ParamTextUtil.build(text, ParamTextUtil.PARAM_PATTERN.matcher(""), new MappedParameterTranslator(params), ignoreNonMapped);
	}
	
	public static String build(String text, Matcher matcher, ParameterTranslator translator) {
		return ParamTextUtil.build(text, matcher, translator, false);
	}
	
	/**
	 * preProcess runs before matching and postProcess runs on the joined result. translate always
	 * receives the original text, not the pre-processed one.
	 */
	public static String build(String text, Matcher matcher, ParameterTranslator translator, boolean ignoreNonMapped) {
		String key;
		StringBuffer sb = new StringBuffer();
		
		matcher.reset(translator.preProcess(text));
		   
		while (matcher.find()) {
			key = matcher.group(1);
			
			if (!ignoreNonMapped) {
				// The translated value is quoted, so a '$' or '\' in it is written out literally
				// rather than taken as a group reference or escape.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(translator.translate(key, text)));
			} else {
				if (translator.canTranslate(key)) {
					matcher.appendReplacement(sb, Matcher.quoteReplacement(translator.translate(key, text)));
				} else {
					// Keep the unmapped placeholder as literal text
					String match = matcher.group(0);
					// Escaping the leading '$' stops appendReplacement from reading "${name}" as a
					// named-group reference. For example, "${x}" is passed as "\${x}" and written
					// out as "${x}".
					if (match.charAt(0) == '$') match = "\\" + match;
					
					matcher.appendReplacement(sb, match);
				}
			}
		}
	   
		matcher.appendTail(sb);
		return translator.postProcess(sb.toString());
	}
	
	public static Set<String> findParameters(String text) {
		Set<String> parameters = new HashSet<>();
		
		Matcher matcher = ParamTextUtil.PARAM_PATTERN.matcher(text);
		while (matcher.find()) parameters.add(matcher.group(1));
		
		return parameters;
	}
	
	/**
	 * This is only a substring test: "${" with no closing brace returns true even though
	 * findParameters would return an empty set.
	 */
	public static boolean hasParameters(String text) {
		return (text != null && text.contains("${"));
	}
	
	/**** Classes & Interfaces ****/
	
	/**
	 * Basic parameter translator contract for {@code ParamTextUtil.build()}.
	 */
	public interface ParameterTranslator {
		/**
		 * Hook for text pre-processing.
		 */
		String preProcess(String text);
		
		/**
		 * Tells if it can successfully translate a parameter.
		 */
		boolean canTranslate(String parameter);
		
		/**
		 * Translates {@code text} substituting the parameter per it's real value.
		 */
		String translate(String parameter, String text);
		
		/**
		 * Hook for text post-processing.
		 */
		String postProcess(String text);
	}
	
	/**
	 * This parameter translator takes a Map of parameter names and values for translation.
	 */
	public static class MappedParameterTranslator implements ParameterTranslator {
		protected final Map<String, String> translationMap;
		
		public MappedParameterTranslator(Map<String, String> translationMap) {
			// The map is held by reference, so later changes to it affect translation.
			this.translationMap = translationMap;
		}
		
		public MappedParameterTranslator(String key, String value) {
			this(new HashMap<String, String>());
			this.translationMap.put(key, value);
		}
		
		@Override
		public String preProcess(String text) { return text; }
		
		@Override
		public boolean canTranslate(String parameter) {
			return this.translationMap.containsKey(parameter);
		}
		
		@Override
		public String translate(String parameter, String text) {
			if (this.translationMap.containsKey(parameter))
				return this.translationMap.get(parameter);
			
			logger.warn("Parameterized Text Parse Error.  Param [{}] not found.", parameter);
			// A name with no mapping is logged and replaced by a visible marker instead of
			// throwing.
			return "<PARSE:ERROR[" + parameter + "]>";
		}
		
		@Override
		public String postProcess(String text) {
			// Trims and collapses runs of spaces, so "  a   b " becomes "a b". Tabs and newlines
			// are kept.
			return (text != null ? text.trim().replaceAll(" +", " ") : text);
		}
	}
}
