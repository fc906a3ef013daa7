// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a lifter of an aisle.
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

public class LifterConfig {
	private int id;
	private Integer side;
	private Integer xOfSide1;
	private Integer xOfSide2;
	private Integer lhd1MaxY;
	private Integer lhd2MinY;
	private String schematicId;
	private Integer inputLevel;
	private Integer outputLevel;
	private Inputs inputs;
	private Outputs outputs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public void setXOfSide1(int x) {
		this.xOfSide1 = x;
	}

	public void setXOfSide2(int x) {
		this.xOfSide2 = x;
	}

	public void setLhd1MaxY(int y) {
		this.lhd1MaxY = y;
	}

	public void setLhd2MinY(int y) {
		this.lhd2MinY = y;
	}

	public void setSchematicId(String schematicId) {
		this.schematicId = schematicId;
	}

	/** The conveyor input level, or null when the inputs list names it. */
	public Integer getInputLevel() {
		return inputLevel;
	}

	public void setInputLevel(Integer level) {
		this.inputLevel = level;
	}

	public Integer getOutputLevel() {
		return outputLevel;
	}

	public void setOutputLevel(Integer level) {
		this.outputLevel = level;
	}

	public Inputs getInputs() {
		return inputs;
	}

	public void setInputs(Inputs inputs) {
		this.inputs = inputs;
	}

	public Outputs getOutputs() {
		return outputs;
	}

	public void setOutputs(Outputs outputs) {
		this.outputs = outputs;
	}

	public static class Inputs {
		private List<InOutput> input;

		public List<InOutput> getInput() {
			if (input == null) {
				input = new ArrayList<>();
			}
			return input;
		}
	}

	public static class Outputs {
		private List<InOutput> output;

		public List<InOutput> getOutput() {
			if (output == null) {
				output = new ArrayList<>();
			}
			return output;
		}
	}
}
