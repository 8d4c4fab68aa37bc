/*
 * Empty serializable configuration holder with only a no-argument constructor.
 */
package com.torrerio.services.components;

import java.io.Serializable;

@SuppressWarnings("serial")
public class VectorTileConfig implements Serializable{

		public VectorTileConfig(){

		}

	}
