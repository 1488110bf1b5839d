package com.zenrano.xcommon.type.descriptor;

/**
 * Pairs an operator id and name with an agent id and name; both ids default to -1.
 */
public class CSelfServiceDescriptor extends CDescriptor {
	public int operatorId = -1;
	public String operatorName;
	public int agentId = -1;
	public String agentName;
	
	public CSelfServiceDescriptor(int operatorId, String operatorName,
			                      int agentId   , String agentName) {
		this.operatorId   = operatorId;
		this.operatorName = operatorName;
		this.agentId      = agentId;
		this.agentName    = agentName;
	}
	
	/**
	 * The text starts and ends with a newline, so several of these concatenated stay on separate
	 * lines.
	 */
	public String toString() {
		return "\n- SelfService: operatorId="+operatorId+
							" operatorName="+operatorName+
							" agentId="+agentId+
							" agentName:"+agentName+"\n";
	}	
}
