package com.lanrovo.compoent.cloudalgo.common;

/** One cloud algorithm request, made for an image; process() runs it (on a worker thread). */
public interface CloudAlgoFilter {
    CloudResult process();
}
