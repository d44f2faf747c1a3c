/*
 * Result here is an empty class nested under a namespacing Model object.
 */
package model

class DummyDataModel {
    object Model {
        class Result
    }
}
