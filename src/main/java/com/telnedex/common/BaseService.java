/*
 * Gives every subclass one shared SLF4J logger, named after this base class.
 */
package com.telnedex.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class  BaseService {
    
    protected static final Logger logger = LoggerFactory.getLogger(BaseService.class);
}
