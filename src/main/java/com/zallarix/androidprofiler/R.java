package com.zallarix.androidprofiler;

public final class R 
{
	private R(){}
}
