// Part of the stand-in backend (see StubServer.kt): the messaging endpoints.
package stubs.server

internal fun StubServer.messagingRoutes() {
}
