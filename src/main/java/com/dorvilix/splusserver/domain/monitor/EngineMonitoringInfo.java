/*
 * Holds one sample of engine process metrics as a fixed-length long array indexed by the ordinals
 * of Columns, so the array also serves as a compact row format. A sample is built either from
 * named values or from an existing array, and is read back through per-column getters or whole
 * through getAsLongArray. Two samples taken at different times combine into a CPU utilization
 * figure. The class also defines string names for job-related event types.
 */
package com.dorvilix.splusserver.domain.monitor;

import java.io.Serializable;

/**
 * An object containing process information collected during a job execution on server side.
 * Defines the list of columns that might be returned in response of the data request.
 */
public class EngineMonitoringInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;

    public static final String JOB_MONITORING_EVENT_TYPE = "statsvcs.job.monitor";
    public static final String JOB_STATUS_EVENT_TYPE = "statsvcs.job.status";
    public static final String JOB_OBJECT_SENT_EVENT_TYPE = "statsvcs.job.object.sent";
    
    /**
     * Constant order fixes each value's array slot, so reordering or inserting constants changes
     * the meaning of every stored or exchanged array; adding one also changes the length the array
     * constructor accepts.
     */
    public enum Columns {
        TIMESTAMP,
        PROCESS_ID,
        PROCESS_CPU_TIME,
        FREE_MEMORY_SIZE,
        COMMITTED_VIRTUAL_MEMORY_SIZE,
        HEAP_MEMORY_USED,
        HEAP_MEMORY_COMMITTED,
        HEAP_MEMORY_MAX,
        NON_HEAP_MEMORY_USED,
    }

    /**
     * One slot per column; the array constructor replaces it with the caller's array.
     */
    private long[] rawData = new long[Columns.values().length];
    
    public EngineMonitoringInfo(long timestamp, long processId, long processCpuTime, long freePhysicalMemorySize, long committedVirtualMemorySize, long heapMemoryUsed, long heapMemoryCommitted, long heapMemoryMax, long nonHeapMemoryUsed) {
        rawData[Columns.TIMESTAMP.ordinal()] = timestamp;
        rawData[Columns.PROCESS_ID.ordinal()] = processId;
        rawData[Columns.PROCESS_CPU_TIME.ordinal()] = processCpuTime;
        rawData[Columns.FREE_MEMORY_SIZE.ordinal()] = freePhysicalMemorySize;
        rawData[Columns.COMMITTED_VIRTUAL_MEMORY_SIZE.ordinal()] = committedVirtualMemorySize;
        rawData[Columns.HEAP_MEMORY_USED.ordinal()] = heapMemoryUsed;
        rawData[Columns.HEAP_MEMORY_COMMITTED.ordinal()] = heapMemoryCommitted;
        rawData[Columns.HEAP_MEMORY_MAX.ordinal()] = heapMemoryMax;
        rawData[Columns.NON_HEAP_MEMORY_USED.ordinal()] = nonHeapMemoryUsed;
    
    }
    
    /**
     * Accepts only a non-null array with exactly one entry per column (nine today). The array is
     * kept rather than copied, so the caller's later writes show through the getters.
     */
    public EngineMonitoringInfo(long[] rawData) {
        if (rawData == null || rawData.length != Columns.values().length) {
            throw new IllegalArgumentException("Invalid monitoring data array length");
        }
        this.rawData = rawData;        
    }

    /**
     * Prints all nine columns, in an order that differs from Columns.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("EngineMonitoringInfo [");
        builder.append("Timestamp="); builder.append(getTimestamp());
        builder.append(", ProcessId="); builder.append(getProcessId()); 
        builder.append(", ProcessCpuTime=");builder.append(getProcessCpuTime());
        builder.append(", FreePhysicalMemorySize="); builder.append(getFreePhysicalMemorySize()); 
        builder.append(", HeapMemoryUsed=");builder.append(getHeapMemoryUsed());
        builder.append(", NonHeapMemoryUsed="); builder.append(getNonHeapMemoryUsed());
        builder.append(", HeapMemoryCommitted="); builder.append(getHeapMemoryCommitted());
        builder.append(", HeapMemoryMax="); builder.append(getHeapMemoryMax());
        
        builder.append(", CommittedVirtualMemorySize="); builder.append(getCommittedVirtualMemorySize()); builder.append("]");
        return builder.toString();
    }
    
    public long getTimestamp() { return rawData[Columns.TIMESTAMP.ordinal()]; }
    public long getProcessId() { return rawData[Columns.PROCESS_ID.ordinal()]; }
    public long getProcessCpuTime() { return rawData[Columns.PROCESS_CPU_TIME.ordinal()]; }
    public long getFreePhysicalMemorySize() { return rawData[Columns.FREE_MEMORY_SIZE.ordinal()]; }
    public long getHeapMemoryUsed() { return rawData[Columns.HEAP_MEMORY_USED.ordinal()]; }    
    public long getNonHeapMemoryUsed() { return rawData[Columns.NON_HEAP_MEMORY_USED.ordinal()]; }
    /**
     * Returns the internal array itself; writing to it changes this sample.
     */
    public long[] getAsLongArray() { return rawData; }
    
    /**
     * Percentage of CPU time used between the two samples: 100 times the CPU-time delta over the
     * timestamp delta. For example, CPU time 1000→1500 and timestamps 10000→12000 give
     * 100*500/2000 = 25.0. The numerator is computed in long before the cast, so the division is
     * floating-point. Equal timestamps give Infinity or NaN instead of an exception.
     */
    public double computeCpuUtilizationFrom(EngineMonitoringInfo previous) {
        return (double) (100*(getProcessCpuTime()-previous.getProcessCpuTime())) / (getTimestamp()-previous.getTimestamp());
    }

    public long getHeapMemoryCommitted() { return rawData[Columns.HEAP_MEMORY_COMMITTED.ordinal()]; }
    public long getHeapMemoryMax() { return rawData[Columns.HEAP_MEMORY_MAX.ordinal()]; }
    public long getCommittedVirtualMemorySize() { return rawData[Columns.COMMITTED_VIRTUAL_MEMORY_SIZE.ordinal()]; }
    
}
