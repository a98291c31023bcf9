package org.ixronia.dataformat;

public enum DataType {
	SOC,
	HLGT,
	HLT,
	PT,
	/**
	 * DictRecord only accepts a tree item whose "layer" data is LLT.
	 */
	LLT,
	SOC_HLGT,
	HLGT_HLT,
	HLT_PT,
	MDHIER /* Medical Dictionary Hierarchy */;
};
