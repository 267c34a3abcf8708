package io.rong.imlib.model;

/** Stand-in for the Rong IM cloud client: the base of every message content. */
public abstract class MessageContent {
}
