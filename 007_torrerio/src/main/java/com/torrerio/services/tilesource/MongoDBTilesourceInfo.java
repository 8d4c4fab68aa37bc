/*
 * Holds the connection settings for a tile source: server addresses, database name (default
 * "smtiles"), credentials and read preference. Each fluent setter returns the same instance, so
 * calls can be chained, and copy() builds the duplicate through those setters. equals and hashCode
 * use the same five fields plus the source type. Username and password carry @SensitiveField.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.SensitiveField;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MongoDBTilesourceInfo extends TileSourceInfo {

	private static final long serialVersionUID = 4337511300178284696L;
	
	public String[] serverAdresses;
	public String database = "smtiles";
	@SensitiveField
	public String username;
	public String readPreference;
	@SensitiveField
	public String password;

	public MongoDBTilesourceInfo() {
		super(TileSourceType.MongoDB);
	}
	
	public MongoDBTilesourceInfo(TileSourceType type) {
		super(type);
	}
	
	/**
	 * Null is rejected with IllegalArgumentException. The array is stored as a clone, so later
	 * writes to the caller's array do not change this object.
	 */
	public MongoDBTilesourceInfo serverAdresses(String[] serverAdresses) {
		if (serverAdresses == null) {
			throw new IllegalArgumentException("argument serverAdresses null");
		}
		this.serverAdresses = serverAdresses.clone();
		return this;
	}

	public MongoDBTilesourceInfo username(String username) {
		this.username = username;
		return this;
	}

	public MongoDBTilesourceInfo readPreference(String readPreference) {
		this.readPreference = readPreference;
		return this;
	}

	public MongoDBTilesourceInfo password(String password) {
		this.password = password;
		return this;
	}

	public MongoDBTilesourceInfo databse(String database) {
		this.database = database;
		return this;
	}

	@Override
	public int hashCode() {
		// The address array is hashed by content. The type is added only when it is non-null. When
		// both objects have a null type, equals still compares them as equal, so equal objects
		// keep equal hashes.
		HashCodeBuilder builder = new HashCodeBuilder(120000025, 120000027).append(serverAdresses).append(username)
				.append(readPreference).append(password).append(database);
		if (getType() != null) {
			builder.append(getType());
		}
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// This is an instanceof test rather than a class test, so an instance of a subclass can
		// compare equal to an instance of this class.
		if (!(obj instanceof MongoDBTilesourceInfo)) {
			return false;
		}
		MongoDBTilesourceInfo rhs = (MongoDBTilesourceInfo) obj;
		return new EqualsBuilder().append(getType(), rhs.getType())
				.append(serverAdresses, rhs.serverAdresses).append(username, rhs.username)
				.append(readPreference, rhs.readPreference).append(password, rhs.password)
				.append(database, rhs.database).isEquals();
	}

	@Override
	public TileSourceInfo copy() {
		// Built through the fluent setters; the copy gets its own clone of the address array.
		MongoDBTilesourceInfo result = new MongoDBTilesourceInfo(getType())
				.databse(database)
				.username(username)
				.readPreference(readPreference)
				.password(password);
		// ArrayUtils.clone returns null for null input. A copy can therefore be made even when no
		// addresses were ever set, which the serverAdresses setter would reject.
		result.serverAdresses = ArrayUtils.clone(serverAdresses);
		return result;
	}

	@Override
	public TileType[] getSupportedTileTypes() {
		return new TileType[] { TileType.Image };
	}

	@Override
	public String toString() {
		// Only the addresses are printed. Username and password are kept out of the string.
		return "(" + "serverAdresses=" + ArrayUtils.toString(serverAdresses) + ")";
	}

}
