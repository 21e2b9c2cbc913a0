/*
 * Reads the process's memory breakdown from Android's Debug.MemoryInfo. TakeSample captures a
 * snapshot into shared static state, and each getter looks up one summary stat by key in that
 * snapshot and converts it from kilobytes to whole megabytes. Getters return 0 until TakeSample
 * has run, and they keep returning the last snapshot's values until it runs again.
 */
package com.zallarix.androidprofiler;

import android.os.Debug;

public class AndroidProfiler 
{
	/**
	 * Last snapshot. It is null until TakeSample first runs and is replaced whole by each later
	 * sample.
	 */
	private static Debug.MemoryInfo m_MemInfo;
	private static String JAVA_HEAP = "summary.java-heap";
	private static String NATIVE_HEAP = "summary.native-heap";
	private static String CODE = "summary.code";
	private static String STACK = "summary.stack";
	private static String GRAPHICS = "summary.graphics";
	private static String PRIVATE_OTHER = "summary.private-other";
	private static String SYSTEM = "summary.system";
	private static String TOTAL_PSS  = "summary.total-pss";
	private static String TOTAL_SWAP = "summary.total-swap";
	
	public static int GetCode()
	{
		return GetMemoryState(CODE);
	}
	
	public static int GetGraphics()
	{
		return GetMemoryState(GRAPHICS);
	}
	
	public static int GetJavaHeap()
	{
		return GetMemoryState(JAVA_HEAP);
	}
	
	public static int GetNativeHeap()
	{
		return GetMemoryState(NATIVE_HEAP);
	}
	
	public static int GetPrivateOther()
	{
		return GetMemoryState(PRIVATE_OTHER);
	}
	
	public static int GetStack()
	{
		return GetMemoryState(STACK);
	}
	
	public static int GetSystem()
	{
		return GetMemoryState(SYSTEM);
	}
	
	public static int GetTotalPSS()
	{
		return GetMemoryState(TOTAL_PSS);
	}
	
	public static int GetTotalSwap()
	{
		return GetMemoryState(TOTAL_SWAP);
	}
	
	private static int GetMemoryState(String state)
	{
		int memoryState = 0;
		if(m_MemInfo == null)
		{
			return 0;
		}
		String stat = m_MemInfo.getMemoryStat( state );
		if(stat == null)
		{
			memoryState = 0;
		}
		else
		{
			// getMemoryStat gives kilobytes as a decimal string, and integer division truncates,
			// so 1500 becomes 1 and 2048 becomes 2; a missing key returns null and yields 0.
			memoryState = Integer.parseInt(stat)/1024;
		}
		
		return memoryState;
	}

	public static void TakeSample()
	{
		m_MemInfo = new Debug.MemoryInfo();
		android.os.Debug.getMemoryInfo(m_MemInfo);
	}
}
