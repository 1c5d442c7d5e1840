/*
 * Holds a task plan as a sequence: its description, a GPS log flag, the ordered list of sequenced
 * checklists, and the current task sequence and step. It implements Serializable, so every field
 * is carried along when it is serialized.
 */
package com.selrolix.itouchbase.formsObjects.sequences;

import java.io.Serializable;
import java.util.List;

public class TaskPlanSequenced implements Serializable{
	private String description;
	private boolean gpsLogEnabled;
	/**
	 * No initializer, so this is null until setSequence is called.
	 */
	private List<SequencedChecklist> sequence;
	private long currentTaskSequence;
	/**
	 * Defaults to 0, and nothing here bounds it by the size of the sequence list.
	 */
	private int currentStep;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isGpsLogEnabled() {
		return gpsLogEnabled;
	}
	public void setGpsLogEnabled(boolean gpsLogEnabled) {
		this.gpsLogEnabled = gpsLogEnabled;
	}
	public List<SequencedChecklist> getSequence() {
		return sequence;
	}
	public void setSequence(List<SequencedChecklist> sequence) {
		this.sequence = sequence;
	}
	public long getCurrentTaskSequence() {
		return currentTaskSequence;
	}
	public void setCurrentTaskSequence(long currentTaskSequence) {
		this.currentTaskSequence = currentTaskSequence;
	}
	public int getCurrentStep() {
		return currentStep;
	}
	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}
	
	
}
