package com.galvinix.gateway.suricataCore.network.model.response

/**
 * A DECT device of the panel, listed under "dect"; nothing reads its fields yet.
 */
class Dect
