/*
 * Declares one long identifier per serializable type, used as shared constants; the values fall in
 * two runs, 5001 to 5015 and 5101 to 5104, and no two share a value.
 */
package com.dorvilix.splusserver.util;

public interface ISerializableIds {

	//The following ids are used to uniquely identify a serialized object
	long ANALYTIC_SERIALIZABLE = 5001;

	long ATTRIBUTE_SERIALIZABLE = 5002;
	
	long PARAMETER_SERIALIZABLE = 5003;
	
	long OUTPUT_SERIALIZABLE = 5004;
	
	long FILEOUTPUT_SERIALIZABLE = 5005;
	
	long PERSISTOUTPUT_SERIALIZABLE = 5006;
	
	long VALUE_SERIALIZABLE = 5007;
	
	long TABLECONTROL_SERIALIZABLE = 5008;
	
	long HEADER_SERIALIZABLE = 5009;
	
	long ROW_SERIALIZABLE = 5010;
	
	long DATA_SERIALIZABLE = 5011;
	
	long SIMPLECONTROL_SERIALIZABLE = 5012;
	
	long API_EXCEPTION_SERIALIZABLE = 5013;
	
	long NODE_SERIALIZABLE = 5014;
	
	long RUNSTATUS_SERIALIZABLE = 5015;
	
	/**
	 * The second run starts at 5101, leaving a gap after 5015; a new constant needs a value not
	 * already taken by any constant here.
	 */
	long ANALYTIC_API_SERIALIZABLE = 5101;
	
	long COMMAND_API_SERIALIZABLE = 5102;
	
	long CONTEXT_INFO = 5103;
	
	long PROPERTIES_BEAN = 5104;

	
	
}
