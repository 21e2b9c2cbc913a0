package com.zallarix.androidpubcore;

public final class R 
{
   private R(){}
}
