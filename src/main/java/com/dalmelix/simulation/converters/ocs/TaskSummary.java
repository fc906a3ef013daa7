/*
 * Collects issues grouped by topic and renders them as a fixed-width text table. addIssue appends
 * entries to a per-topic list. getTextualReport measures the longest value in each column,
 * including the header titles. It builds one format pattern from those widths and emits a header,
 * a dash rule and then the rows, sorted by topic, then subtopic, then entity.
 */
package com.dalmelix.simulation.converters.ocs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TaskSummary {

	/**
	 * HashMap iteration order is unspecified, so the report sorts the topic keys itself.
	 */
	private Map<String, List<IssueEntry>> issues = new HashMap<>();

	public TaskSummary() {
	}

	public void addIssue(final String topic, final String entity, final String subtopic, final String description) {
		// computeIfAbsent creates the list on the first issue of a topic; identical issues are
		// kept as separate entries.
		issues.computeIfAbsent(topic, t -> new ArrayList<IssueEntry>()).add(new IssueEntry(entity, subtopic, description));
	}

	public static class IssueEntry {
		String entity;
		String subtopic;
		String description;

		public IssueEntry(String entity, String subtopic, String description) {
			this.entity = entity;
			this.subtopic = subtopic;
			this.description = description;
		}
	}

	public String getTextualReport() {
		final StringBuilder builder = new StringBuilder();
		// Each width is the length of the longest string in its column, or 0 when there are no
		// issues; a null entity, subtopic or description throws here in length().
		int maxTopicSize = this.issues.keySet().stream().mapToInt(String::length).max().orElse(0);
		int maxEntityIdSize = this.issues.values().stream().flatMap(Collection::stream).mapToInt(e -> e.entity.length())
				.max().orElse(0);
		int maxSubtopicSize = this.issues.values().stream().flatMap(Collection::stream)
				.mapToInt(e -> e.subtopic.length()).max().orElse(0);
		int maxDescriptionSize = this.issues.values().stream().flatMap(Collection::stream)
				.mapToInt(e -> e.description.length()).max().orElse(0);

		// Within a topic, rows sort by subtopic, then entity; Stream.sorted is stable on lists, so
		// full ties keep insertion order.
		Comparator<IssueEntry> issueEntryComparator = Comparator.comparing(a -> a.subtopic);
		issueEntryComparator = issueEntryComparator.thenComparing(a -> a.entity);

		Object[] headerTitle = new Object[] { "Topic", "Subtopic", "Entity", "Description" };
		// Widening to the header length keeps titles inside their columns, e.g. topics no longer
		// than "IO" still get width 5 for "Topic".
		maxTopicSize = Math.max(maxTopicSize, headerTitle[0].toString().length());
		maxSubtopicSize = Math.max(maxSubtopicSize, headerTitle[1].toString().length());
		maxEntityIdSize = Math.max(maxEntityIdSize, headerTitle[2].toString().length());
		maxDescriptionSize = Math.max(maxDescriptionSize, headerTitle[3].toString().length());
		// The doubled %% survive as single % signs, so widths 5, 8, 6 and 11 give the pattern
		// "%-5s | %-8s | %-6s | %-11s\n" with left-justified, padded columns.
		final String formatString = String.format("%%-%ds | %%-%ds | %%-%ds | %%-%ds\n", maxTopicSize, maxSubtopicSize,
				maxEntityIdSize, maxDescriptionSize);
		builder.append(String.format(formatString, headerTitle));
		// Replacing every character except '-' and newline with '-' turns the formatted header
		// into a rule of exactly the same width, separators included.
		builder.append(String.format(formatString, headerTitle).replaceAll("[^-\\n]", "-"));
		for (final Map.Entry<String, List<IssueEntry>> entry : this.issues.entrySet().stream()
				.sorted(Map.Entry.comparingByKey()).collect(Collectors.toList())) {
			for (final IssueEntry issue : entry
					.getValue().stream().sorted(issueEntryComparator).collect(Collectors.toList())) {
				builder.append(
						String.format(formatString, entry.getKey(), issue.subtopic, issue.entity, issue.description));
			}
		}
		return builder.toString();
	}

}
