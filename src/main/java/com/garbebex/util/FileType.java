package com.garbebex.util;

/**
 * Kinds of certificate file CertUtil reads.
 */
public enum FileType
{
	PFX, CER, P7B
}
