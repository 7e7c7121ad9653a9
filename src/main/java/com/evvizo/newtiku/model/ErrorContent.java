package com.evvizo.newtiku.model;

/**
 * Response of the error report request; no caller reads it, so it holds nothing.
 */
public class ErrorContent {
}
