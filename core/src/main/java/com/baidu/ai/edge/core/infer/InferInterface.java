/*
 * Combines the classification and detection contracts into one type and adds no members.
 */
package com.baidu.ai.edge.core.infer;

import com.baidu.ai.edge.core.classify.ClassifyInterface;
import com.baidu.ai.edge.core.detect.DetectInterface;

public interface InferInterface extends ClassifyInterface, DetectInterface {

}
