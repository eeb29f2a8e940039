package com.talratia.touch;

/** Base of the state checkers. */
public abstract class StateChecker {
}
