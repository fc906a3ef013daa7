package com.obtedor.simulation.functions;

import com.dalmelix.simulation.configuration.beans.RouteBean;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.obtedor.simulation.graph.Edge;
import com.obtedor.simulation.graph.Graph;
import com.obtedor.simulation.graph.SimpleVertex;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Exports the route configuration of the selected entities (all entities when nothing is selected)
 * as ROUTECFG0001 records. Routing nodes are the entities with an own alias id, and the decision,
 * merge, start and end points of the material flow. Plain transport elements in between are left
 * out, and their predecessors are connected with their successors.
 */
public class RouteConnections extends AbstractExportUserFunction {

	public static final String FILENAME = "routes.imp";

	@Override
	public String getTitle() {
		return "Route Connections";
	}

	@Override
	public boolean action(Core simCore, List<Entity> selectedEntities, List<Item> selectedItems) {
		super.action(simCore, selectedEntities, selectedItems);
		String path = getPathFromUser();
		if (path.isEmpty()) {
			return false;
		}
		List<Entity> entities = selectedEntities == null || selectedEntities.isEmpty() ? core.getEntities() : selectedEntities;
		List<RouteBean> routes = createRoutes(entities);
		File file = new File(path, FILENAME);
		try {
			writeRoutes(routes, file);
		} catch (IOException e) {
			core.logError(this, "unable to write routes to " + file + ": " + e.toString(), e);
			JOptionPane.showMessageDialog(null, "Unable to write " + file + ": " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		core.logInfo(this, routes.size() + " routes written to " + file);
		JOptionPane.showMessageDialog(null, routes.size() + " routes were saved to: " + file, getTitle(), JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	/**
	 * One vertex per routing node name, one route per edge between two routing nodes, sorted by
	 * source and target name.
	 */
	public List<RouteBean> createRoutes(List<Entity> entities) {
		Set<Entity> scope = new LinkedHashSet<>(entities);
		Graph<SimpleVertex> graph = new Graph<>(true);
		Map<String, SimpleVertex> vertices = new HashMap<>();
		for (Entity entity : scope) {
			if (isRoutingNode(entity)) {
				vertices.computeIfAbsent(getVertexName(entity), SimpleVertex::new);
			}
		}
		for (SimpleVertex vertex : vertices.values()) {
			graph.addVertex(vertex);
		}

		for (Entity entity : scope) {
			if (!isRoutingNode(entity)) {
				continue;
			}
			SimpleVertex from = vertices.get(getVertexName(entity));
			for (Entity target : getNextRoutingNodes(entity, scope)) {
				SimpleVertex to = vertices.get(getVertexName(target));
				if (from != to) {
					graph.addEdge(from, to);
				}
			}
		}
		graph.removeExcludedVertices();

		List<Edge> edges = graph.getGraphEdges();
		edges.sort(Comparator.comparing(Edge::getFrom).thenComparing(Edge::getTo));
		List<RouteBean> routes = new ArrayList<>();
		for (Edge edge : edges) {
			RouteBean route = new RouteBean();
			route.setVertexFrom(edge.getFrom());
			route.setVertexTo(edge.getTo());
			routes.add(route);
		}
		return routes;
	}

	/**
	 * Follows the outputs through plain transport elements up to the next routing nodes.
	 */
	protected Set<Entity> getNextRoutingNodes(Entity entity, Set<Entity> scope) {
		Set<Entity> result = new LinkedHashSet<>();
		Set<Entity> visited = new HashSet<>();
		Deque<Entity> open = new ArrayDeque<>(entity.getOutputs());
		while (!open.isEmpty()) {
			Entity next = open.poll();
			if (next == null || !scope.contains(next) || !visited.add(next)) {
				continue;
			}
			if (isRoutingNode(next)) {
				result.add(next);
			} else {
				open.addAll(next.getOutputs());
			}
		}
		return result;
	}

	protected boolean isRoutingNode(Entity entity) {
		return hasOwnAlias(entity) || entity.getOutputs().size() != 1 || entity.getInputs().size() != 1;
	}

	protected String getVertexName(Entity entity) {
		return hasOwnAlias(entity) ? entity.getAliasId() : entity.getId();
	}

	private static boolean hasOwnAlias(Entity entity) {
		String alias = entity.getAliasId();
		return alias != null && !alias.isBlank() && !"-".equals(alias) && !alias.equals(entity.getId());
	}

	/**
	 * One line per route: record type;sender;receiver;from;to;costs.
	 */
	public static void writeRoutes(List<RouteBean> routes, File file) throws IOException {
		try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8)) {
			for (RouteBean route : routes) {
				writer.println(String.join(";", route.getRecordType(), route.getSender(), route.getReceiver(), route.getVertexFrom(),
						route.getVertexTo(), String.valueOf((int) route.getCosts())));
			}
		}
	}
}
