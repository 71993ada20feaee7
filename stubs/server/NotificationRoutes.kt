// Part of the stand-in backend (see StubServer.kt): the notification endpoints.
package stubs.server

internal fun StubServer.notificationRoutes() {
}
